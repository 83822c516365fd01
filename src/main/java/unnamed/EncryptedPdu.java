/*
 * Builds one fragment of an NTLM-signed RPC request for sending. The constructor sets the fragment
 * flags; writeBody writes alloc_hint, context id 0, the opnum and the given slice of stub data;
 * patchHeader then appends the signature as the auth_value. The receiving-side methods all throw,
 * since this PDU is only ever written.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * One fragment of a request PDU (PTYPE 0, [C706] 12.6.4.9) at authentication level
 * PKT_INTEGRITY: the PDU up to the end of the authentication trailer is signed with NTLM and the
 * 16-byte signature is the auth_value.
 */
public final class EncryptedPdu extends RpcPdu {
	private final NtlmSession ntlm;
	private final int allocHint;
	private final int opnum;
	private final byte[] data;
	private final int offset;
	private final int length;

	EncryptedPdu(boolean firstFragment, boolean lastFragment, int callId, int authContextId,
			NtlmSession ntlm, int allocHint, int opnum, byte[] data, int offset, int length) {
		super(callId, authContextId);
		// 1 is PFC_FIRST_FRAG and 2 is PFC_LAST_FRAG, so a request sent in a single fragment
		// passes both flags and gets 3.
		header.packetFlags = (firstFragment ? 1 : 0) | (lastFragment ? 2 : 0);
		this.ntlm = ntlm;
		this.allocHint = allocHint;
		this.opnum = opnum;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	final int getPacketType() {
		return 0;
	}

	@Override
	final int getAuthLength() {
		// The auth_length is fixed at 16 because the signature written in patchHeader is 16 bytes.
		return 16;
	}

	@Override
	final void writeBody(RpcBuffer buffer) {
		buffer.writeInt(allocHint);
		// p_cont_id
		buffer.writeShort(0);
		buffer.writeShort(opnum);
		buffer.writeBytes(data, offset, length);
	}

	@Override
	final void patchHeader(RpcBuffer buffer, int headerOffset) {
		try {
			// The signed range runs from headerOffset to the current buffer position, so this must
			// run after the body and the authentication trailer are written.
			buffer.writeBytes(ntlm.sign(buffer.buffer.array(), headerOffset,
					buffer.buffer.position() - headerOffset));
		} catch (InvalidKeyException e) {
			// Crypto failures are rethrown unchecked because the overridden method declares no
			// checked exceptions.
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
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
