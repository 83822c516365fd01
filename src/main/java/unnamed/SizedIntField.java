/*
 * Reads an integer whose byte size is set at construction from a ReceivingBuffer: one byte, or a
 * little-endian unsigned 16-bit value. Returns the offset just past it.
 */
package unnamed;

/**
 * A fixed-size integer field
 */
public final class SizedIntField
{
    int value = 0;
    private int size = 0;

    SizedIntField(int integerSizeInBytes) {
        size = integerSizeInBytes;
    }

    final int read(ReceivingBuffer stream, int offset) {
        switch (size) {
            case 1:
                value = stream.readByte(offset);
                offset++;
                break;
            case 2:
                value = stream.readUShortLE(offset);
                offset += 2;
                break;
            // Only sizes 1 and 2 are handled; any other size fails here at read time, not in the
            // constructor.
            default:
                throw new RuntimeException();
        }
        return offset;
    }
}
