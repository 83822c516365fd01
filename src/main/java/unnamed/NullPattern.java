/*
 * Implements the pattern operations without any pattern. The plain copies move width times height
 * ints from index 0 of one array to the other, and the invert variants write each int's bitwise
 * complement. copyRect copies a strided rectangle, complemented, while the two row fills only
 * print a line to standard output.
 */
package unnamed;

public final class NullPattern extends PatternOps
{
    @Override
    public final void fillRow(int[] paramArrayOfInt, int paramInt1, int paramInt2)
    {
        System.out.println("NullPattern.replicate() was called.");
    }

    @Override
    public final void fillRowInverted(int[] paramArrayOfInt, int paramInt1, int paramInt2)
    {
        System.out.println("NullPattern.replicateInverted() was called.");
    }

    @Override
    public final void copyPattern(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        // paramInt1 times paramInt2 is the number of ints copied, so both arrays must hold at
        // least that many.
        copyIfDistinct(paramArrayOfInt1, paramArrayOfInt2, paramInt1 * paramInt2);
    }

    @Override
    public final void copyPatternInverted(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        copyIfDistinct(paramArrayOfInt1, paramArrayOfInt2, paramInt1 * paramInt2);
    }

    @Override
    public final void copyPatternSolid(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        copyIfDistinct(paramArrayOfInt1, paramArrayOfInt2, paramInt1 * paramInt2);
    }

    @Override
    public final void invertInto(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        int i = paramInt1 * paramInt2;
        for (int j = 0; ; j++)
        {
            if (j >= i)
                return;
            // XOR with 0xFFFFFFFF flips every bit, so 0x00FF0000 becomes 0xFF00FFFF; each index is
            // read before it is written, so passing the same array inverts it in place.
            paramArrayOfInt2[j] = (paramArrayOfInt1[j] ^ 0xFFFFFFFF);
        }
    }

    @Override
    public final void copyRect(int[] paramArrayOfInt1, int paramInt1, int paramInt2, int[] paramArrayOfInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
        // Copies paramInt6 rows of paramInt5 ints, moving the source by stride paramInt2 and the
        // destination by stride paramInt4 after each row. With source offset 0, stride 10 and
        // width 3, the rows read are indices 0 to 2, then 10 to 12.
        for (int i = 0; ; i++)
        {
            if (i >= paramInt6)
                return;
            for (int j = 0; j < paramInt5; j++)
                paramArrayOfInt2[(paramInt3 + j)] = (paramArrayOfInt1[(paramInt1 + j)] ^ 0xFFFFFFFF);
            paramInt1 += paramInt2;
            paramInt3 += paramInt4;
        }
    }

    @Override
    public final void copyPatternMasked(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        copyIfDistinct(paramArrayOfInt1, paramArrayOfInt2, paramInt1 * paramInt2);
    }

    @Override
    public final void copyPatternBlend(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        copyIfDistinct(paramArrayOfInt1, paramArrayOfInt2, paramInt1 * paramInt2);
    }

    @Override
    public final void invertMasked(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        int i = paramInt1 * paramInt2;
        for (int j = 0; ; j++)
        {
            if (j >= i)
                return;
            paramArrayOfInt2[j] = (paramArrayOfInt1[j] ^ 0xFFFFFFFF);
        }
    }

    @Override
    public final void invertSolid(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2)
    {
        int i = paramInt1 * paramInt2;
        for (int j = 0; ; j++)
        {
            if (j >= i)
                return;
            paramArrayOfInt2[j] = (paramArrayOfInt1[j] ^ 0xFFFFFFFF);
        }
    }

    // Copies only when source and destination are not the same array
    private static void copyIfDistinct(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt)
    {
        // Array equals compares references, not contents, so two distinct arrays with equal
        // contents are still copied.
        if (paramArrayOfInt1.equals(paramArrayOfInt2))
            return;
        System.arraycopy(paramArrayOfInt1, 0, paramArrayOfInt2, 0, paramInt);
    }
}
