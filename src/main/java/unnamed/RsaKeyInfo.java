/*
 * Mutable holder for the encryption method and level, the server random bytes and an RSA public
 * key.
 */
package unnamed;

import java.security.interfaces.RSAPublicKey;

public final class RsaKeyInfo
{
	public int encryptionMethod = 0;
	public int encryptionLevel = 0;
	public byte[] serverRandom = null;
	public RSAPublicKey publicKey = null;

}
