/*
 * Reads and writes a blob's 16-bit little-endian type and length; encode emits them in the reverse
 * of decode's order, length first.
 */
package unnamed;

public final class BlobHeader {
    public int blobType = 0;
    public int blobLength = 0;

    public final int decode(ReceivingBuffer buf, int pos) {
        blobType = buf.readUShortLE(pos);
        pos += 2;
        blobLength = buf.readUShortLE(pos);
        pos += 2;
        return pos;
    }

    public final int encode(SendingBuffer buf, int pos) {
        pos += 2;
        buf.writeShortLE(pos, blobLength);
        pos += 2;
        buf.writeShortLE(pos, blobType);
        return pos;
    }
}
