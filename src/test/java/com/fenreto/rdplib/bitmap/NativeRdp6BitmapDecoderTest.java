package com.fenreto.rdplib.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PlanarBitmapDecoder;

/**
 * RDP 6.0 planar codec (MS-RDPEGDI 2.2.2.5.1) through the native decoder.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRdp6BitmapDecoderTest {

    @Test
    public void decodesHandMadeRlePlanesTopDown() throws Exception {
        // 2x2 pixels, RLE planes, no alpha plane, no colour loss (R, G, B planes), rows bottom-up;
        // each row is one segment of 2 raw bytes, the second row as deltas (2d, or 2|d|-1 if d < 0).
        byte[] input = {
            7,
            0x30,
            0x20, 10, 20,   0x20, 10, 5,                  // red:   10 20, then +5 -3
            0x20, 100, (byte) 200,   0x20, 0, 0,          // green: 100 200, then 0 0
            0x20, 0, (byte) 255,   0x20, 2, 0,            // blue:  0 255, then +1 0
            7
        };
        int[] pixels = new int[4];
        boolean[] hasAlpha = {false};

        int end = new NativeRdp6BitmapDecoder().decode(true, input, 1, 2, 2, hasAlpha, pixels);

        assertEquals(input.length - 1, end);
        assertTrue(hasAlpha[0]);
        assertArrayEquals(new int[] {
            0xFF0F6401, 0xFF11C8FF,   // top row
            0xFF0A6400, 0xFF14C8FF    // bottom row
        }, pixels);

        // The Java decoder gives the same.
        int[] javaPixels = new int[4];
        assertEquals(end, new PlanarBitmapDecoder().decode(true, input, 1, 2, 2, null, javaPixels));
        assertArrayEquals(javaPixels, pixels);
    }
}
