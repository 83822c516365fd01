/*
 * Writes sixteen zero bytes as eight little-endian 16-bit words, advancing the offset by 2 before
 * each store. Starting from 10 it writes at 12 through 26 and returns 26.
 */
package unnamed;

public final class ZeroPadding
{
    public static int writeZeroPadding(SendingBuffer stream, int offset) {
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        offset += 2;
        stream.writeShortLE(offset, 0);
        return offset;
    }
}
