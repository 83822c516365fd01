/*
 * Decodes 32-bit bitmaps, either compressed or not.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public interface Rle32Decoder {
  int decode(boolean compressed, byte[] input, int inputOffset, int width, int height, boolean[] outOfBounds, int[] outputPixels) throws RdplibException;
}
