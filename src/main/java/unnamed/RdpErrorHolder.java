/*
 * Holds the connection used to build the error when CredSSP's final read fails.
 */
package unnamed;

final public class RdpErrorHolder {
	final public RdpConnection error;

	public RdpErrorHolder(RdpConnection error) {
		this.error = error;
	}
}
