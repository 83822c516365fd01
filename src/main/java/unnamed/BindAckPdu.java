package unnamed;

/**
 * The bind_ack PDU (PTYPE 12, [C706] 12.6.4.4): the server's fragment sizes, the results for the
 * proposed presentation contexts and the NTLM CHALLENGE message as its auth_value.
 */
public final class BindAckPdu extends RpcPdu {
	/**
	 * p_result_list_t: one result per proposed presentation context.
	 */
	static final class ResultList {
		ContextResult[] results;
	}

	// max_recv_frag of the server: the largest fragment the client may send
	int allocHint;
	// max_xmit_frag of the server: the largest fragment the client will receive
	int contextId;
	final ResultList result = new ResultList();
	// auth_value: the NTLM CHALLENGE message
	byte[] stubData;

	BindAckPdu(RpcHeader header) {
		super(header);
	}

	@Override
	final int getPacketType() {
		return 12;
	}

	@Override
	final int getAuthLength() {
		throw new RuntimeException();
	}

	@Override
	final void readHeader(RpcBuffer buffer) {
		contextId = buffer.readShort();
		allocHint = buffer.readShort();
		// assoc_group_id
		buffer.readInt();

		// sec_addr: port_any_t, a length-prefixed string
		int secondaryAddressLength = buffer.readShort();
		buffer.skip(secondaryAddressLength);
		buffer.align(4);

		int count = buffer.readByte();
		buffer.readByte();
		buffer.readShort();
		result.results = new ContextResult[count];
		for (int i = 0; i < count; i++) {
			result.results[i] = new ContextResult();
			result.results[i].read(buffer);
		}
	}

	@Override
	final void verifyTrailer(RpcBuffer buffer) {
		stubData = new byte[header.authLength];
		buffer.readBytes(stubData, stubData.length);
	}

	@Override
	public final RpcPdu continueWith(RpcConnection rpc) throws ParseException2 {
		return rpc.handleBindAck(this);
	}

	@Override
	public final boolean writeFragment(RpcConnection rpc, RpcMessageSink sink)
			throws ParseException2 {
		throw new ParseException2("Unexpected RPC bind acknowledgement as a call response");
	}

	@Override
	public final void readStub(RpcConnection rpc, ByteSink sink) throws ParseException2 {
		throw new ParseException2("Unexpected RPC bind acknowledgement as a call response");
	}

	@Override
	final void writeBody(RpcBuffer buffer) {
		throw new RuntimeException();
	}

	@Override
	final void patchHeader(RpcBuffer buffer, int headerOffset) {
		throw new RuntimeException();
	}

	@Override
	public final void write(RpcBuffer buffer) {
		throw new RuntimeException();
	}
}
