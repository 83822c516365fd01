/*
 * Holds a 16-byte mac salt array and encrypted data bytes.
 */
package unnamed;

public final class HashPair {
    public byte[] macSalt = new byte[16];
    public byte[] encryptedData = null;
}
