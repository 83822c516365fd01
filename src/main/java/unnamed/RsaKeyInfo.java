package unnamed;

import java.security.interfaces.RSAPublicKey;

public final class RsaKeyInfo
{
	/**
	 * Fields stay zero or null until they are assigned.
	 */
	public int keyType = 0;
	public int keyLength = 0;
	public byte[] modulusBytes = null;
	public RSAPublicKey publicKey = null;

}
