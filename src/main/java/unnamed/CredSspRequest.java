/*
 * TSRequest fields; null means absent, and writeRequest omits such fields.
 */
package unnamed;

public final class CredSspRequest {
	public byte[][] negoTokens;
	public byte[] authInfo;
    public byte[] pubKeyAuth;
}
