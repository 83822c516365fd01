/*
 * Reads and writes a signed integer of one or two bytes. The header byte holds bit 0x80 for a
 * second byte, bit 0x40 for a negative sign and six high magnitude bits, so magnitudes are limited
 * to 0x3FFF.
 */
package unnamed;

public final class SignedVarIntField
{
    public int value = 0;

    public SignedVarIntField() {
        value = 0;
    }

    /**
     * Leaves value at its field default of 0; the argument is not used.
     */
    public SignedVarIntField(byte ignored) {
    }

    /**
     * Example: bytes 0xC1 0x02 set the sign and extra bits, giving magnitude (0x01 << 8) + 0x02 =
     * 258, so value becomes -258 and the offset advances by 2.
     */
    final int read(ReceivingBuffer stream, int offset) {
        value = stream.readByte(offset);
        boolean negative = (value & 0x40) != 0;
        boolean extraByte = (value & 0x80) != 0;
        value &= ~0xc0;
        offset++;
        if (extraByte) {
            value &= ~0x80;
            value <<= 8;
            value += stream.readByte(offset);
            offset++;
        }
        if (negative)
            value = -value;
        return offset;
    }

    /**
     * Advances the offset before each byte. For -258 it writes 0x02 at offset+1, then header 0xC1
     * at offset+2, and returns offset+2; a magnitude above 0x3FFF throws.
     */
    public final int write(SendingBuffer stream, int offset) {
        int bvalue = (value < 0 ? -value : value);
        if (bvalue > 0x3fff)
            throw new RuntimeException();
        boolean extraByte = false;
        {
            if (bvalue > 0x3f) {
                extraByte = true;
                offset++;
                stream.writeByte(offset, bvalue & 0xff);
                bvalue >>= 8;
            }
        }
        {
            bvalue &= 0x3f;
            if (extraByte)
                bvalue |= 0x80;
            if (value < 0)
                bvalue |= 0x40;
            offset++;
            stream.writeByte(offset, bvalue);
            return offset;
        }
    }
}
