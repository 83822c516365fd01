package com.fenreto.rdplib.compression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RDP 6.0 bulk compression (MS-RDPEGDI 3.1.8.1) through the native decoder.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRdp60BcDecoderTest {

    @Test
    public void decompressesRdp60Packet() throws Exception {
        // What an RDP 6.0 compressor sends for the text below (Huffman-coded literals and matches).
        byte[] src = {7, -20, 123, -56, 33, -121, 55, 29, 80, 20, -8, 60, -18, -16, 35, 15, -39, 103, 8, -69,
                -99, -53, -20, -3, 127, 1};
        int[] offset = {-1};
        int[] length = {-1};

        byte[] out = new NativeRdp60BcDecoder().decompress(src, 0, src.length, false, offset, length);

        assertEquals("hello hello hello hello world, hello hello hello world!",
                new String(out, offset[0], length[0], "US-ASCII"));
    }
}
