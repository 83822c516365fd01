/*
 * Implements PixelDecoder2 entirely with native methods from rdpjni, which the static block loads
 * when the class is first initialized. Both methods read bytes from startPosition using the given
 * width, height and bits per pixel, write pixels into result and return an int.
 */
package com.fenreto.rdplib.bitmap;

import unnamed.PixelDecoder2;

public class NativeLegacyBitmapDecoder implements PixelDecoder2 {
    static {
        System.loadLibrary("rdpjni");
    }

    @Override
    public native int decodeCompressed(byte[] bytes, int startPosition, int widthInPixels,
                                       int heightInPixels, int bitsPerPixel, int[] result);

    @Override
    public native int decodeUncompressed(byte[] bytes, int startPosition,
                                         int widthInPixels, int heightInPixels, int bitsPerPixel, int[] result);
}
