package unnamed;

/**
 * The rpc_auth_3 PDU (PTYPE 16, [MS-RPCE] 2.2.2.10): four pad bytes of body and the NTLM
 * AUTHENTICATE message as its auth_value. The server does not answer it.
 */
public final class AuthPdu extends RpcPdu {
	private final byte[] token;

	AuthPdu(int callId, int authContextId, byte[] token) {
		super(callId, authContextId);
		// PFC_FIRST_FRAG | PFC_LAST_FRAG
		header.packetFlags = 0x03;
		this.token = token;
	}

	@Override
	final int getPacketType() {
		return 16;
	}

	@Override
	final int getAuthLength() {
		return token.length;
	}

	@Override
	final void writeBody(RpcBuffer buffer) {
		// pad
		buffer.writeInt(0);
	}

	@Override
	final void patchHeader(RpcBuffer buffer, int headerOffset) {
		buffer.writeBytes(token);
	}

	@Override
	public final boolean writeFragment(RpcConnection rpc, RpcMessageSink sink) {
		throw new RuntimeException();
	}

	@Override
	public final void readStub(RpcConnection rpc, ByteSink sink) {
		throw new RuntimeException();
	}

	@Override
	public final RpcPdu continueWith(RpcConnection rpc) {
		throw new RuntimeException();
	}

	@Override
	final void verifyTrailer(RpcBuffer buffer) {
		throw new RuntimeException();
	}

	@Override
	final void readHeader(RpcBuffer buffer) {
		throw new RuntimeException();
	}
}
