/*
 * Carries one 32-bit little-endian value as a four-byte capability block; apply installs it as the
 * fast-path fragment size of the RdpLayer.
 */
package unnamed;

public final class Int32Capability extends Segment
{
    private int value;

    public Int32Capability()
    {
        // Starts at 0 when the value is to come from readFrom.
        this.value = 0;
    }

    public Int32Capability(int paramInt)
    {
        this.value = paramInt;
    }

    @Override
    public final int getCapabilityType()
    {
        return 26;
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;
        i += 4;
        paramSendingBuffer.writeIntLE(i, this.value);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        // Reads exactly four bytes and ignores the block length argument.
        this.value = paramReceivingBuffer.readIntLE(paramInt1);
        return paramInt1 + 4;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        paramRdpLayer.fastPath.fragmentSize = this.value;
    }
}
