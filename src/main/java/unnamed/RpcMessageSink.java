/*
 * PDU element that also supplies an operation number and a public length.
 */
package unnamed;

public abstract class RpcMessageSink implements PduElement {
	public int length;

	public abstract int getOpnum();
}
