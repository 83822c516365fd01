package unnamed;

/**
 * Virtual Channel Capability Set (TS_VIRTUALCHANNEL_CAPABILITYSET, [MS-RDPBCGR] 2.2.7.1.10):
 * flags (VCCAPS_COMPR_SC 0x1, VCCAPS_COMPR_CS_8K 0x2) and, from the server, an optional
 * VCChunkSize. The client sends the flags only.
 */
public final class ValueCapability extends Segment
{
    public int value = 0;

    @Override
    public final int getCapabilityType()
    {
        return 20;
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt + 4;
        paramSendingBuffer.writeIntLE(i, this.value);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        this.value = paramReceivingBuffer.readIntLE(paramInt1);
        return paramInt1 + paramInt2;
    }

    /**
     * The server's flags only say what the client may compress; the client sends uncompressed.
     */
    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
    }
}
