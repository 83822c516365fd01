/*
 * Checks that Rc4Cipher, keyed with fill, produces the same 300 output bytes as the JDK's ARCFOUR
 * cipher.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** Standard RDP security encrypts with RC4: the Java cipher must match the JDK's ARCFOUR. */
public class Rc4CipherTest {

    @Test
    public void encryptsLikeArcfourAcrossCalls() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("US-ASCII");
        byte[] data = new byte[300];
        // Bytes of k*7, wrapped to 8 bits, give varied input across the whole buffer.
        for (int k = 0; k < data.length; k++) data[k] = (byte) (k * 7);

        Cipher jdk = Cipher.getInstance("ARCFOUR");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        byte[] expected = jdk.doFinal(data);

        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.fill(key, key.length);
        byte[] out = new byte[data.length];
        // Splitting the data into 100 and then 200 bytes checks that the keystream state carries
        // over between copyRegion calls.
        rc4.copyRegion(data, 0, out, 0, 100);
        rc4.copyRegion(data, 100, out, 100, 200);
        assertArrayEquals(expected, out);
    }
}
