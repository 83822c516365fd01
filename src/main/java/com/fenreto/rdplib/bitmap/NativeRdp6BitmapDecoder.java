/*
 * Implements Rle32Decoder with one native decode method from rdpjni, loaded in the static block,
 * writing pixels into result.
 */
package com.fenreto.rdplib.bitmap;

import unnamed.Rle32Decoder;

public class NativeRdp6BitmapDecoder implements Rle32Decoder {
    static {
        System.loadLibrary("rdpjni");
    }

    @Override
    public native int decode(boolean decompress, byte[] bytes, int startPosition, int widthInPixels, int heightInPixels, boolean[] flags, int[] result);
}
