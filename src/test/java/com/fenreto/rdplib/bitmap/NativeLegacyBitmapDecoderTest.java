package com.fenreto.rdplib.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.RleBitmapDecoder;

/**
 * Interleaved RLE (MS-RDPBCGR 2.2.9.1.1.3.1.2.4) through the native decoder.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLegacyBitmapDecoderTest {

    @Test
    public void decodesHandMadeRle16BitmapTopDown() throws Exception {
        // 4x2 pixels at 16 bpp, stored bottom-up, between 3 leading and 2 trailing bytes.
        byte[] input = {
            9, 9, 9,
            (byte) 0x82, 0x00, (byte) 0xF8, (byte) 0xE0, 0x07,   // colour image: red, green
            (byte) 0x62, 0x1F, 0x00,                             // colour run of 2: blue
            (byte) 0xC2, 0x21, 0x08,                             // set foreground 0x0821, fg run of 2 (XOR above)
            (byte) 0xFD,                                         // white
            (byte) 0xFE,                                         // black
            9, 9
        };
        int[] pixels = new int[8];

        int end = new NativeLegacyBitmapDecoder().decodeCompressed(input, 3, 4, 2, 16, pixels);

        assertEquals(input.length - 2, end);
        assertArrayEquals(new int[] {
            0xF70408, 0x08FB08, 0xFFFFFF, 0x000000,   // top row
            0xFF0000, 0x00FF00, 0x0000FF, 0x0000FF    // bottom row
        }, pixels);

        // The Java decoder gives the same.
        int[] javaPixels = new int[8];
        assertEquals(end, new RleBitmapDecoder().decodeCompressed(input, 3, 4, 2, 16, javaPixels));
        assertArrayEquals(javaPixels, pixels);
    }
}
