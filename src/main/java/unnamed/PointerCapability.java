/*
 * Reads and writes a pointer capability block of two or three 16-bit fields; apply only prints the
 * parsed values.
 */
package unnamed;

public final class PointerCapability extends Segment
{
    public int pointerCacheSize = 0;
    public int colorPointerCacheSize = 0;
    public int colorPointerFlag = 0;

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;
        // pointerCacheSize is emitted only when it is positive, so the block is 4 or 6 bytes. It
        // comes first because writeTo runs in the reverse of readFrom's order.
        if (this.pointerCacheSize > 0)
        {
            i += 2;
            paramSendingBuffer.writeShortLE(i, this.pointerCacheSize);
        }
        i += 2;
        paramSendingBuffer.writeShortLE(i, this.colorPointerCacheSize);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.colorPointerFlag);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        int i = paramInt1;
        this.colorPointerFlag = paramReceivingBuffer.readUShortLE(i);

        i += 2;
        this.colorPointerCacheSize = paramReceivingBuffer.readUShortLE(i);

        i += 2;
        // paramInt2 is the block length. With length 4 nothing remains and pointerCacheSize keeps
        // its old value; with length 6 two bytes remain and it is read.
        if (paramInt2 - (i - paramInt1) >= 2)
        {
            this.pointerCacheSize = paramReceivingBuffer.readUShortLE(i);

            i += 2;
        }
        return i;
    }

    @Override
    public final int getCapabilityType()
    {
        return 8;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        System.out.println("Received TS_POINTER_CAPABILITYSET, colorPointerFlag=" + this.colorPointerFlag + ", colorPointerCacheSize=" + this.colorPointerCacheSize + ", pointerCacheSize=" + this.pointerCacheSize);
    }
}
