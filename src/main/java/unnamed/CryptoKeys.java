/*
 * Key holder; encKey starts as a 16-byte array, macKey as null.
 */
package unnamed;

public final class CryptoKeys {
    public byte[] macKey = null;
    public byte[] encKey = new byte[16];
}
