/*
 * Serializes a capability block that describes up to five bitmap caches: one entry count per slot,
 * then the number of caches and a flag word. Only the write direction produces data. writeTo
 * starts 12 bytes past the given offset and returns that offset plus 36.
 */
package unnamed;

public final class BitmapCacheCapability extends Segment
{
    int flags = 0;
    private BitmapCacheInfo[] cacheInfos = null;

    public BitmapCacheCapability(BitmapCacheInfo[] paramArrayOfBitmapCacheInfo)
    {
        this.cacheInfos = paramArrayOfBitmapCacheInfo;
        // writeTo has exactly five slots, so a sixth cache could not be encoded and is refused
        // here.
        if ((this.cacheInfos != null) && (this.cacheInfos.length > 5))
            throw new RuntimeException();
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt + 12;
        // Five cache slots, written from the last to the first; missing slots are written as 0
        for (int j = 4; j >= 0; j--)
        {
            int k = 0;
            if (this.cacheInfos.length > j)
                k = (0x0 | this.cacheInfos[j].entries.length & 0x7FFFFFFF);
            i += 4;
            paramSendingBuffer.writeIntLE(i, k);
        }

        i++;
        paramSendingBuffer.writeByte(i, this.cacheInfos.length);

        i++;
        paramSendingBuffer.writeByte(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.flags);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        return 0;
    }

    @Override
    public final int getCapabilityType()
    {
        return 19;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        throw new RuntimeException();
    }
}
