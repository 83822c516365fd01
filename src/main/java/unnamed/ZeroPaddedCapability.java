/*
 * Produces a capability block of eight zero bytes and reports its capability type as 17.
 */
package unnamed;

public final class ZeroPaddedCapability extends Segment
{
    @Override
    public final int getCapabilityType()
    {
        return 17;
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;
        // Writes two zero shorts and a zero int, so writeTo returns the start offset plus 8.
        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 4;
        paramSendingBuffer.writeIntLE(i, 0);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        throw new RuntimeException();
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        throw new RuntimeException();
    }
}
