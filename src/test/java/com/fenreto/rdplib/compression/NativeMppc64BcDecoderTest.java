package com.fenreto.rdplib.compression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MPPC (RDP 5.0, 64K history) through the native decoder.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeMppc64BcDecoderTest {

    @Test
    public void decompressesLiteralsAndCopy() throws Exception {
        // "abc" as 8-bit literals, then copy-offset 3 (11111 000011) and length 6 (10 10), 1 pad bit.
        byte[] src = {0, 0x61, 0x62, 0x63, (byte) 0xF8, 0x74};
        int[] offset = {-1};
        int[] length = {-1};

        byte[] out = new NativeMppc64BcDecoder().decompress(src, 1, 5, 1, false, offset, length);

        assertEquals("abcabcabc", new String(out, offset[0], length[0], "US-ASCII"));
    }
}
