/*
 * Returns the pixels array itself; in mode 8 it instead returns a new array of the same length,
 * filled by applyPalette from the argument and pixels.
 */
package unnamed;

final class PixelTransform
{
    int[] pixels = null;
    int mode = 0;
    int offset = 0;

    final int[] transform(int[] paramArrayOfInt)
    {
      switch (mode)
      {
      case 8:
        int[] arrayOfInt = new int[pixels.length];
        RdpUtils.applyPalette(paramArrayOfInt, pixels, arrayOfInt);
        return arrayOfInt;
      }
      return pixels;
    }
}
