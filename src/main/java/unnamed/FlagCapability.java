/*
 * Carries a single 16-bit flag as a two-byte capability block that is read and written at the same
 * width; apply takes no action.
 */
package unnamed;

public final class FlagCapability extends Segment
{
    private int flag;

    public FlagCapability()
    {
        this.flag = 0;
    }

    public FlagCapability(byte paramByte)
    {
        // The byte argument only selects this overload; its value is ignored and the flag is
        // always 1.
        this.flag = 1;
    }

    @Override
    public final int getCapabilityType()
    {
        return 27;
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;
        i += 2;
        paramSendingBuffer.writeShortLE(i, this.flag);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        this.flag = paramReceivingBuffer.readUShortLE(paramInt1);
        return paramInt1 + 2;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
    }
}
