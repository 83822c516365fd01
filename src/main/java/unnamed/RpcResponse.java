/*
 * Parses a response PDU from a server and hands its stub data onward; every write-side method
 * throws. RpcPdu.readPdu calls readHeader, which copies out the stub, and then verifyTrailer,
 * which checks the NTLM signature. writeFragment reassembles fragments in the connection's
 * outBuffer for a message sink. readStub streams each stub to a byte sink and decodes the trailing
 * error code of a last fragment.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public final class RpcResponse extends RpcPdu {
	private int allocHint;
	private byte[] stub;
	private final NtlmSession ntlm;

	@Override
	final int getAuthLength() {
		throw new RuntimeException();
	}

	@Override
	public final RpcPdu continueWith(RpcConnection rpc) {
		throw new RuntimeException();
	}

	@Override
	final int getPacketType() {
		return 2;
	}

	@Override
	final void verifyTrailer(RpcBuffer buffer) throws GeneralSecurityException,
			ParseException2 {
		if (header.authLength < NtlmSession.getSessionKeyLength()) {
			throw new ParseException2("Invalid NTLM signature length");
		}

		try {
			// The signed range runs from the header start to the current position, which readPdu
			// has moved past the padding and the 8-byte trailer header to the signature.
			ntlm.verifySignatureBuffer(buffer.buffer.array(), buffer.buffer
					.arrayOffset()
					+ header.dataOffset, buffer.buffer.position()
					- header.dataOffset, buffer.buffer);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	final void readHeader(RpcBuffer buffer) {
		allocHint = buffer.readInt();
		buffer.readShort();
		buffer.readByte();
		buffer.skip(1);
		buffer.align(8);

		// With fragLength 100, authLength 16, 4 padding bytes and the position at 24, the stub is
		// 100 - 16 - 8 - 4 - 24 = 48 bytes.
		int stubLength = header.fragLength - header.authLength
				- (header.authLength > 0 ? 8 : 0) - authTrailer.capabilities
				- (buffer.buffer.position());
		if (stubLength < 0 || stubLength > buffer.buffer.remaining()) {
			throw new RuntimeException("Invalid RPC response stub length: "
					+ stubLength);
		}

		stub = new byte[stubLength];

		buffer.readBytes(stub, stub.length);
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
	public final boolean writeFragment(RpcConnection connection,
			RpcMessageSink sink) throws ParseException2 {
		boolean wholePdu = false;

		// A single-fragment response is read in place from the stub. A first fragment allocates
		// allocHint rounded up to 128, then falls through to append its stub and returns false.
		if (header.isFirstFragment() && header.isLastFragment()) {
			connection.outBuffer = new RpcBuffer(stub);
			connection.outBuffer.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			wholePdu = true;
			sink.read(connection.outBuffer);
		} else {
			if (header.isFirstFragment()) {
				connection.outBuffer = RpcBuffer.allocate(allocHint, 128);
			} else if (header.isLastFragment()) {
				// Middle and last fragments append to the outBuffer left by the first fragment.
				// The last one flips it, so reading runs from zero to the end of the written data.
				connection.outBuffer.writeBytes(stub);
				connection.outBuffer.setByteOrder(ByteOrder.LITTLE_ENDIAN);

				// Prepares output buffer for reading
				((Buffer) connection.outBuffer.buffer).flip();

				sink.read(connection.outBuffer);
				connection.outBuffer = null;
				return true;
			}
			connection.outBuffer.writeBytes(stub);
		}
		return wholePdu;
	}

	@Override
	public final void readStub(RpcConnection connection, ByteSink sink)
			throws ParseException2 {
		if ((header.packetFlags & 2) == 0) {
			sink.writeBytes(stub);
		} else {
			synchronized (connection.pendingCalls) {
				connection.pendingCalls.remove(header.callId);
			}

			// A stub of exactly four bytes holds only the error code, so no data bytes are
			// written.
			if (stub.length > 4)
				sink.writeBytesLength(stub, stub.length - 4);

			if (stub.length < 4)
				throw new ParseException2(
						"Incorrect length of stub in last fragment of an "
								+ "asyncronous call");

			// Little-endian error code in the last four bytes of the stub
			int errorCode = (stub[stub.length - 4] & 0xff)
					| ((stub[stub.length - 3] & 0xff) << 8)
					| ((stub[stub.length - 2] & 0xff) << 16)
					| (stub[stub.length - 1] << 24);
			sink.writeInt(errorCode);
		}
	}

	RpcResponse(RpcHeader rpcHeader, NtlmSession ntlm) {
		super(rpcHeader);
		this.ntlm = ntlm;
	}

	@Override
	public final void write(RpcBuffer buffer) {
		throw new RuntimeException();
	}
}
