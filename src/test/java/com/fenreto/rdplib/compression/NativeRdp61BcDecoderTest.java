package com.fenreto.rdplib.compression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RDP 6.1 bulk compression (MS-RDPEGDI 2.2.2.4) through the native decoder.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRdp61BcDecoderTest {

    @Test
    public void decompressesMatchFromEarlierPacket() throws Exception {
        NativeRdp61BcDecoder decoder = new NativeRdp61BcDecoder();
        int[] offset = {-1};
        int[] length = {-1};
        // Level-1 flags: at front | no compression; level-2 flags: none. The bytes go to history 0.
        byte[] first = {0x06, 0x00, 'h', 'e', 'l', 'l', 'o', ' ', 'w', 'o', 'r', 'l', 'd'};
        byte[] out = decoder.decompress(first, 0, first.length, false, offset, length);
        assertEquals("hello world", new String(out, offset[0], length[0], "US-ASCII"));

        // Level-1 compressed: one match (length 6 at output 0 from history 0), then literals "there".
        byte[] second = {0x01, 0x00, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0, 't', 'h', 'e', 'r', 'e'};
        out = decoder.decompress(second, 0, second.length, false, offset, length);
        assertEquals("hello there", new String(out, offset[0], length[0], "US-ASCII"));
    }
}
