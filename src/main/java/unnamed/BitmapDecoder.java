/*
 * Sends each bitmap to one of two decoders based on pixel depth. At 32 bits per pixel the
 * Rle32Decoder does the work, and a flag tells it whether the data is compressed. At any other
 * depth the PixelDecoder2 does the work, and outOfBounds[0] is cleared first, because that decoder
 * has no out-of-bounds flag to set. Each method returns whatever the chosen decoder returns.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class BitmapDecoder {
  private PixelDecoder2 pixelDecoder;
  private Rle32Decoder rle32Decoder;

  public BitmapDecoder(PixelDecoder2 pixelDecoder, Rle32Decoder rle32Decoder) {
    this.pixelDecoder = pixelDecoder;
    this.rle32Decoder = rle32Decoder;
  }

  public final int decodeUncompressedBitmap(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, boolean[] outOfBounds, int[] outputPixels) throws RdplibException {
    if (bitsPerPixel == 32) {
      return rle32Decoder.decode(false, input, inputOffset, width, height, outOfBounds, outputPixels);
    } else {
      // outOfBounds is optional, so it is written only when the caller passed an array.
      if (outOfBounds != null) {
        outOfBounds[0] = false;
      }
      return pixelDecoder.decodeUncompressed(input, inputOffset, width, height, bitsPerPixel, outputPixels);
    }
  }

  public final int decodeCompressedBitmap(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, boolean[] outOfBounds, int[] outputPixels) throws RdplibException {
    if (bitsPerPixel == 32) {
      return rle32Decoder.decode(true, input, inputOffset, width, height, outOfBounds, outputPixels);
    } else {
      if (outOfBounds != null) {
        outOfBounds[0] = false;
      }

      return pixelDecoder.decodeCompressed(input, inputOffset, width, height, bitsPerPixel, outputPixels);
    }
  }
}
