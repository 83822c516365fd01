package com.fenreto.rdplib.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GSM 06.10 in 65-byte WAV49 blocks through the native codec: a sine survives the round trip.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class GsmCodecTest {

    @Test
    public void decodesEncodedBlocksBackToTheSignal() {
        short[] samples = new short[8 * 320];
        for (int k = 0; k < samples.length; k++) {
            samples[k] = (short) (8000 * Math.sin(2 * Math.PI * 400 * k / 8000.0));
        }
        byte[] blocks = new byte[8 * 65];
        GsmCodec codec = new GsmCodec();
        codec.encodeSamples(samples, blocks);

        short[] decoded = new short[8 * 320];
        assertEquals(0, codec.decodeSamples(8, blocks, 0, decoded));

        // Compare after the first block, where the codec has settled.
        double signal = 0, error = 0;
        for (int k = 320; k < samples.length; k++) {
            signal += (double) samples[k] * samples[k];
            error += (double) (samples[k] - decoded[k]) * (samples[k] - decoded[k]);
        }
        assertTrue("signal to noise " + 10 * Math.log10(signal / error), signal > 4 * error);
    }
}
