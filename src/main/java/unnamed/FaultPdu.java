package unnamed;

import java.nio.Buffer;

/**
 * The fault PDU (PTYPE 3, [C706] 12.6.4.7, [MS-RPCE] 2.2.2.x): a call failed on the server. The
 * status becomes the error code of the call.
 */
public final class FaultPdu extends RpcPdu {
	int allocHint;
	int status;

	FaultPdu(RpcHeader header) {
		super(header);
	}

	@Override
	final int getPacketType() {
		return 3;
	}

	@Override
	final int getAuthLength() {
		throw new RuntimeException();
	}

	@Override
	final void readHeader(RpcBuffer buffer) {
		allocHint = buffer.readInt();
		// p_cont_id, cancel_count, reserved
		buffer.readShort();
		buffer.readByte();
		buffer.readByte();
		status = buffer.readInt();
		// The rest of the body is not used; the signature, if any, follows it.
		int bodyEnd = header.dataOffset + header.fragLength;
		if (header.authLength > 0) {
			bodyEnd -= header.authLength + 8 + authTrailer.capabilities;
		}
		((Buffer) buffer.buffer).position(bodyEnd);
	}

	/**
	 * The signature is skipped: the call has failed anyway.
	 */
	@Override
	final void verifyTrailer(RpcBuffer buffer) {
		buffer.skip(header.authLength);
	}

	@Override
	public final RpcPdu continueWith(RpcConnection rpc) throws RpcException {
		throw new RpcException(status);
	}

	@Override
	public final boolean writeFragment(RpcConnection rpc, RpcMessageSink sink)
			throws RpcException {
		throw new RpcException(status);
	}

	/**
	 * Ends an asynchronous call with the fault status as its return code.
	 */
	@Override
	public final void readStub(RpcConnection rpc, ByteSink sink) {
		synchronized (rpc.pendingCalls) {
			rpc.pendingCalls.remove(header.callId);
		}
		sink.writeInt(status);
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
