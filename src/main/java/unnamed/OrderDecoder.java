/*
 * Parses the optional parts of an order from a buffer, one part per bit of a presence mask, and
 * keeps the decoded values in its fields between calls.
 */
package unnamed;

public final class OrderDecoder
{
    private CoordField primaryFields = new CoordField();
    private CoordField secondaryFields = new CoordField();
    private GenericColor extraFields = new GenericColor();
    private ColorRunDecoder alternateFields = null;
    private int lastValue = 0;

    /**
     * Bits 0 to 6 of paramInt2 each announce a part, read in that fixed order; for example, mask
     * 0x21 reads a primary coordinate, then one byte into lastValue.
     */
    final int readFields(ReceivingBuffer paramReceivingBuffer, int paramInt1, boolean paramBoolean, int paramInt2)
    {
        int i = paramInt1;

        if (RdpUtils.isBitSet(paramInt2, 0))
            i = this.primaryFields.readCoord(paramReceivingBuffer, i, paramBoolean);

        if (RdpUtils.isBitSet(paramInt2, 1))
            i = this.secondaryFields.readCoord(paramReceivingBuffer, i, paramBoolean);

        if (RdpUtils.isBitSet(paramInt2, 2))
        {
            // Bits 2 and 3 each consume one byte, and its value is discarded.
            paramReceivingBuffer.readByte(i);
            i++;
        }

        if (RdpUtils.isBitSet(paramInt2, 3))
        {
            paramReceivingBuffer.readByte(i);
            i++;
        }

        if (RdpUtils.isBitSet(paramInt2, 4))
        {
            i = this.extraFields.read(paramReceivingBuffer, i);
        }
        if (RdpUtils.isBitSet(paramInt2, 5))
        {
            this.lastValue = paramReceivingBuffer.readByte(i);
            i++;
        }

        if (RdpUtils.isBitSet(paramInt2, 6))
        {
            // The decoder is built from lastValue, so it uses the byte from bit 5 of this call or,
            // without that bit, the value kept from an earlier call.
            int m = new SizedIntField(1).read(paramReceivingBuffer, i);
            this.alternateFields = new ColorRunDecoder(this.lastValue);
            i = this.alternateFields.decodeRuns(paramReceivingBuffer, m);
        }
        return i;
    }
}
