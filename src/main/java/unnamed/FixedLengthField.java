/*
 * Holds a length given at construction and writes it as a little-endian 32-bit int, then a zero
 * 16-bit word, then a TypeEntry of type 0.
 */
package unnamed;

/**
 * A fixed length field.
 */
public final class FixedLengthField extends WritableEntry
{
    private int value = 0;

    FixedLengthField(int fieldLength) {
        value = fieldLength;
    }

    /**
     * The offset is advanced before each store, and the TypeEntry's returned offset becomes the
     * result.
     */
    public final int write(SendingBuffer stream, int offset) {
        offset += 4;
        stream.writeIntLE(offset, value);
        offset += 2;
        stream.writeShortLE(offset, 0);
        TypeEntry te = new TypeEntry();
        te.type = 0;
        offset = te.write(stream, offset);
        return offset;
    }
}
