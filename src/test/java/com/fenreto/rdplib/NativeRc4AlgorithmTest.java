package com.fenreto.rdplib;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native RC4 (rdpjni) must give the JDK's ARCFOUR stream, also when used in place.
 * Runs under Robolectric, as in the app's other tests: a JVM binds rdpjni to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRc4AlgorithmTest {

    @Test
    public void encryptsLikeArcfourAcrossCallsAndInPlace() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("US-ASCII");
        byte[] data = new byte[300];
        for (int k = 0; k < data.length; k++) data[k] = (byte) (k * 7);

        Cipher jdk = Cipher.getInstance("ARCFOUR");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        byte[] expected = jdk.doFinal(data);

        NativeRc4Algorithm rc4 = new NativeRc4Algorithm();
        rc4.fill(key, key.length);
        byte[] out = new byte[data.length];
        rc4.copyRegion(data, 0, out, 0, 100);
        System.arraycopy(data, 100, out, 100, 200);
        rc4.copyRegion(out, 100, out, 100, 200);
        assertArrayEquals(expected, out);
    }
}
