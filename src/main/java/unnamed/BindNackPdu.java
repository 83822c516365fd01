package unnamed;

import java.nio.Buffer;

/**
 * The bind_nak PDU (PTYPE 13, [C706] 12.6.4.5): the server rejected the bind. The reject reason
 * becomes the error code.
 */
public final class BindNackPdu extends RpcPdu {
	int rejectReason;

	BindNackPdu(RpcHeader header) {
		super(header);
	}

	@Override
	final int getPacketType() {
		return 13;
	}

	@Override
	final int getAuthLength() {
		throw new RuntimeException();
	}

	@Override
	final void readHeader(RpcBuffer buffer) {
		rejectReason = buffer.readShort();
		// The supported versions are not used; the signature, if any, follows them.
		int bodyEnd = header.dataOffset + header.fragLength;
		if (header.authLength > 0) {
			bodyEnd -= header.authLength + 8 + authTrailer.capabilities;
		}
		((Buffer) buffer.buffer).position(bodyEnd);
	}

	@Override
	final void verifyTrailer(RpcBuffer buffer) {
		buffer.skip(header.authLength);
	}

	@Override
	public final RpcPdu continueWith(RpcConnection rpc) throws RpcException {
		throw new RpcException(rejectReason);
	}

	@Override
	public final boolean writeFragment(RpcConnection rpc, RpcMessageSink sink)
			throws RpcException {
		throw new RpcException(rejectReason);
	}

	@Override
	public final void readStub(RpcConnection rpc, ByteSink sink) {
		sink.writeInt(rejectReason);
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
