package com.fenreto.rdplib.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.AdpcmDecoder2;

/**
 * MS-ADPCM through the native decoder: one mono block, handed over in two pieces.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdpcmDecoderTest {

    /** wSamplesPerBlock 10, wNumCoef 7, then the 7 standard coefficient pairs. */
    private static final byte[] EXTRA = {
        10, 0, 7, 0,
        0, 1, 0, 0,   0, 2, 0, (byte) 0xFF,   0, 0, 0, 0,   (byte) 0xC0, 0, 64, 0,
        (byte) 0xF0, 0, 0, 0,   (byte) 0xCC, 1, 0x30, (byte) 0xFF,   (byte) 0x88, 1, 0x18, (byte) 0xFF
    };

    @Test
    public void decodesBlockSplitAcrossCalls() {
        // Predictor 0, delta 16, sample1 100, sample2 50, then 8 nibbles.
        byte[] block = {0, 16, 0, 100, 0, 50, 0, 0x12, 0x34, (byte) 0xF0, 0x7E};
        NativeAdpcmDecoder decoder = new NativeAdpcmDecoder(1, block.length, EXTRA);
        short[] out = new short[2 * block.length];
        int[] count = {-1};

        decoder.decode2(block, 0, 4, out, count);
        assertEquals(0, count[0]);
        decoder.decode2(block, 4, block.length - 4, out, count);

        short[] expected = {50, 100, 116, 148, 196, 260, 241, 241, 353, 277};
        assertArrayEquals(expected, Arrays.copyOf(out, count[0]));

        // The Java decoder gives the same samples.
        new AdpcmDecoder2(block.length, EXTRA).decode2(block, 0, block.length, out, count);
        assertArrayEquals(expected, Arrays.copyOf(out, count[0]));
    }
}
