package unnamed;

/**
 * An NDR-encoded element of an RPC PDU, read from and written to an RpcBuffer in place.
 */
public interface PduElement {
	void read(RpcBuffer buffer) throws ParseException2;

	void write(RpcBuffer buffer);
}
