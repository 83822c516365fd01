/*
 * Reads two unsigned little-endian 16-bit values from consecutive offsets and returns the offset
 * four bytes past the start.
 */
package unnamed;

public final class ShortPair
{
    public int first = 0;
    public int second = 0;

    public final int read(ReceivingBuffer paramReceivingBuffer, int paramInt)
    {
        this.first = paramReceivingBuffer.readUShortLE(paramInt);
        paramInt += 2;
        this.second = paramReceivingBuffer.readUShortLE(paramInt);
        return paramInt + 2;
    }
}
