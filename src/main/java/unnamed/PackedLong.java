/*
 * Encodes a non-negative long of at most 2^61 − 1 into 1 to 8 bytes. Zero to seven low-order bytes
 * come first, least significant first, then a header byte whose low 5 bits hold the remaining top
 * bits and whose bits 5 to 7 hold the extra-byte count.
 */
package unnamed;

public final class PackedLong {
    private long value = 0L;

    public PackedLong() {}

    public PackedLong(long value) {
        this.value = value;
    }

    public final int write(SendingBuffer buffer, int offset) {
        // 2305843009213693951 is 2^61 − 1, the most 5 + 7 × 8 bits can hold; negative values have
        // no sign bit to use and are rejected.
        if ((this.value < 0L) || (this.value > 2305843009213693951L)) {
            throw new RuntimeException();
        }

        // Number of extra bytes needed besides the leading length byte.
        int nbytes = 0;
        // Each threshold is 2^(5 + 8n) − 1 for n from 7 down to 1, so the extra-byte count is the
        // smallest n that fits the value.
        if (this.value > 9007199254740991L) {
            nbytes = 7;
        } else if (this.value > 35184372088831L) {
            nbytes = 6;
        } else if (this.value > 137438953471L) {
            nbytes = 5;
        } else if (this.value > 536870911L) {
            nbytes = 4;
        } else if (this.value > 2097151L) {
            nbytes = 3;
        } else if (this.value > 8191L) {
            nbytes = 2;
        } else if (this.value > 31L) {
            nbytes = 1;
        }

        int startAddress = offset;

        long value = this.value;

        for (int i = 0; i < nbytes; i++) {
            startAddress++;
            int b = (int) (0xFF & value);
            buffer.writeByte(startAddress, b);
            value >>= 8;
        }
        // The header is written one past the last low-order byte, and that position is returned.
        startAddress++;
        int b = 0x1F & (int) value;
        // The count occupies bits 5 to 7 here, whereas PackedInt puts it in bits 6 and 7 beside a
        // sign bit. For 10000 (0x2710), 16 and 39 are written, then the header 2 << 5 = 64 at
        // offset + 3.
        buffer.writeByte(startAddress, b | nbytes << 5);
        return startAddress;
    }
}
