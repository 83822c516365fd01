/*
 * Encodes a signed int whose magnitude is at most 2^29 − 1 into 1 to 4 bytes. Zero to three
 * low-order bytes come first, least significant first, followed by a header byte. The header holds
 * the top 5 bits, a sign bit (0x20) and the extra-byte count in bits 6 and 7.
 */
package unnamed;

public final class PackedInt {
    private int value = 0;

    public PackedInt() {}

    public PackedInt(int value) {
        this.value = value;
    }

    public final int write(SendingBuffer buffer, int offset) {
        int absVal = this.value < 0 ? -this.value : this.value;
        // 536870911 is 2^29 − 1, the most that 5 header bits plus three 8-bit bytes can hold.
        if (absVal > 536870911) {
            throw new RuntimeException();
        }

        // Number of extra bytes needed besides the leading length/sign byte.
        int nbytes = 0;
        // Each threshold is the largest value that 5 + 8n bits can hold: 31, 8191 (2^13 − 1) and
        // 2097151 (2^21 − 1).
        if (absVal > 2097151) {
            nbytes = 3;
        } else if (absVal > 8191) {
            nbytes = 2;
        } else if (absVal > 31) {
            nbytes = 1;
        }

        int startAddress = offset;

        int unsigned = absVal;
        for (int i = 0; i < nbytes; i++) {
            // Incrementing before each write puts the first byte at offset + 1, not offset, and
            // leaves the returned position on the header byte itself.
            startAddress++;
            buffer.writeByte(startAddress, unsigned & 0xFF);
            unsigned >>= 8;
        }
        // For -300: the magnitude 300 needs 1 extra byte, 44 is written at offset + 1 and 1
        // remains. The header is 1 | 1 << 6 = 65, and the sign bit makes it 97.
        int b = unsigned & 0x1F | nbytes << 6;
        if (this.value < 0) {
            b |= 0x20;
        }
        startAddress++;
        buffer.writeByte(startAddress, b);
        return startAddress;
    }
}
