package unnamed;

/**
 * Type, length and flags of a PDU, fixed at construction.
 */
public final class PduHeader {
    public final int type;
    public final int length;
    public final int flags;

    // Writes the value in one byte below 128, else in two bytes with the top bit set
    public static int writeLengthPrefixed(SendingBuffer buffer, int position, int value) {
        int offset = position;
        if (value < 128) {
            ++offset;
            buffer.writeByte(offset, value);
        } else {
            offset += 2;
            // Example: 200 is written as 0x80C8 and the position moves by 2. Values from 0x8000 up
            // would reach the marker bit.
            buffer.writeShortBE(offset, 0x8000 | value);
        }
        return offset;
    }

    public PduHeader(int type, int length, int flags) {
        this.length = length;
        this.type = type;
        this.flags = flags;
    }
}
