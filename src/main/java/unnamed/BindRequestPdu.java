package unnamed;

/**
 * The bind PDU (PTYPE 11, [C706] 12.6.4.3, [MS-RPCE] 2.2.2.x): proposes the presentation contexts
 * and carries the NTLM NEGOTIATE message as its auth_value.
 */
public final class BindRequestPdu extends RpcPdu {
	private final byte[] token;
	private final TransferSyntaxList[] contexts;
	private final int maxXmitFrag;
	private final int maxRecvFrag;

	BindRequestPdu(int callId, int authContextId, byte[] token, TransferSyntaxList[] contexts,
			int maxXmitFrag, int maxRecvFrag) {
		super(callId, authContextId);
		// PFC_FIRST_FRAG | PFC_LAST_FRAG | PFC_SUPPORT_HEADER_SIGN | PFC_CONC_MPX
		header.packetFlags = 0x17;
		this.token = token;
		this.contexts = contexts;
		this.maxXmitFrag = maxXmitFrag;
		this.maxRecvFrag = maxRecvFrag;
	}

	@Override
	final int getPacketType() {
		return 11;
	}

	@Override
	final int getAuthLength() {
		return token.length;
	}

	@Override
	final void writeBody(RpcBuffer buffer) {
		buffer.writeShort(maxXmitFrag);
		buffer.writeShort(maxRecvFrag);
		// assoc_group_id: 0 asks for a new association group
		buffer.writeInt(0);

		buffer.writeByte(contexts.length);
		buffer.writeByte(0);
		buffer.writeShort(0);
		for (int i = 0; i < contexts.length; i++) {
			contexts[i].contextId = i;
			contexts[i].write(buffer);
		}
	}

	/**
	 * The auth_value follows the authentication trailer.
	 */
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
