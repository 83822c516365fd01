/*
 * Declares the pixel operations a pattern implementation must provide over int arrays: two row
 * fills, several copy variants, complemented copies and a strided rectangle copy. NullPattern
 * reads the four-argument forms as source, destination, width and height.
 */
package unnamed;

public abstract class PatternOps
{
    public abstract void fillRow(int[] paramArrayOfInt, int paramInt1, int paramInt2);

    public abstract void fillRowInverted(int[] paramArrayOfInt, int paramInt1, int paramInt2);

    public abstract void copyPattern(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void copyPatternInverted(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void copyPatternSolid(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void invertInto(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    /**
     * NullPattern treats the arguments as source, source offset, source stride, destination,
     * destination offset, destination stride, row width and row count.
     */
    public abstract void copyRect(int[] paramArrayOfInt1, int paramInt1, int paramInt2, int[] paramArrayOfInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);

    public abstract void copyPatternMasked(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void copyPatternBlend(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void invertMasked(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);

    public abstract void invertSolid(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2);
}
