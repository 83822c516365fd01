/*
 * Reads and writes an unsigned integer of one or two bytes. Bit 0x80 of the header byte flags a
 * second byte, and the header's low 7 bits are the high part, so values run from 0 to 0x7FFF.
 */
package unnamed;

public final class VarUIntField
{
    public int value = 0;

    public VarUIntField() {
    }

    public VarUIntField(int v) {
        value = v;
    }

    /**
     * Example: 0x81 0x2C gives (0x01 << 8) | 0x2C = 300 and returns offset+2, while 0x05 alone
     * gives 5 and returns offset+1.
     */
    final int read(ReceivingBuffer stream, int offset) {
        value = stream.readByte(offset);
        boolean extraByte = (value & 0x80) != 0;
        value &= ~0x80;
        offset++;
        if (!extraByte)
            return offset;
        value <<= 8;
        value |= stream.readByte(offset);
        offset++;
        return offset;
    }

    /**
     * For 300 it writes the low byte 0x2C at offset+1 and header 0x81 at offset+2, returning
     * offset+2; values outside 0..0x7FFF throw.
     */
    public final int write(SendingBuffer stream, int offset) {
        if (value < 0 || value >= 0x8000)
            throw new RuntimeException();
        boolean extraByte = false;
        {
            if (value >= 0x80) {
                extraByte = true;
                offset++;
                stream.writeByte(offset, value & 0xff);
            }
        }

        {
            int bvalue = extraByte ? ((value >> 8) & 0x7f) | 0x80 : value;
            offset++;
            stream.writeByte(offset, bvalue);
            return offset;
        }
    }
}
