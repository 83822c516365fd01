/*
 * Decodes bitmaps of depths other than 32 bits into an int pixel array, returning an input offset.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public interface PixelDecoder2 {
  int decodeUncompressed(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, int[] outputPixels) throws RdplibException;

  int decodeCompressed(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, int[] outputPixels) throws RdplibException;
}
