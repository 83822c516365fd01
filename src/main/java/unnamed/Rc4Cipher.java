/*
 * Implements the RC4 stream cipher. fill runs the key schedule and must be called first. i and j
 * persist between copyRegion calls, so consecutive calls continue one keystream, and the same call
 * both encrypts and decrypts.
 */
package unnamed;

public final class Rc4Cipher implements ByteCopier {
    private int[] state = new int[256];
    private int i = 0;
    private int j = 0;


    /**
     * Initializes the state from the key.
     */
    public final void fill(byte[] key, int keySize)
    {

        i = 0;
        j = 0;
        for (i = 0; i < 256; i++)
        {
            state[i] = i;
        }

        for (i = 0; i < 256; i++)
        {
            // + binds tighter than &, so the sum is reduced modulo 256, and a negative key byte
            // gives the same result as its unsigned value. keySize must be positive and within the
            // key array.
            j = j + state[i] + key[i % keySize] & 0xff & 0xff;
            // exchange

            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        i = 0;
        j = 0;
    }

    public final void copyRegion(byte[] _src, int offset, byte[] _out,
            int offset_out, int length)
    {
        int end = offset + length;
        while (offset < end)
        {
            i = i + 1 & 0xff;
            j = j + state[i] & 0xff;

            int t = state[i];
            state[i] = state[j];
            state[j] = t;

            byte b = _src[offset];
            b = (byte) (b ^ (state[(state[i] + state[j]) & 0xff]));
            _out[offset_out++] = b;
            offset++;

        }
    }
}
