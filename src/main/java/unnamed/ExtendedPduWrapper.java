/*
 * Writes three 16-bit values followed by a type entry fixed at 32769, and continues the offset
 * chain through TypeEntry.write.
 */
package unnamed;

public final class ExtendedPduWrapper extends WritableEntry
{
    private int value3 = 0;
    private int value1 = 0;
    private int value2 = 0;

    public ExtendedPduWrapper(int paramInt1, int paramInt2, int paramInt3)
    {
        this.value3 = paramInt3;
        this.value1 = paramInt1;
        this.value2 = paramInt2;
    }

    @Override
    public final int write(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;
        i += 2;
        // The shorts go out as value2, value1, value3, not in constructor order; from offset p
        // they land at p+2, p+4 and p+6.
        paramSendingBuffer.writeShortLE(i, this.value2);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.value1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.value3);

        TypeEntry localTypeEntry = new TypeEntry();
        localTypeEntry.type = 32769;
        return localTypeEntry.write(paramSendingBuffer, i);
    }
}
