package unnamed;

import java.nio.Buffer;
import java.security.GeneralSecurityException;

public abstract class RpcPdu {
	// The parsed packet
	final RpcHeader header;
	final ConnectionParams authTrailer;

	// Gets packet type (assigned statically in subclass)
	abstract int getPacketType();

	/* Initializes PDU header, with proper type. Also sets client/server
	 * versions on authentication trailer
	 */
	RpcPdu(int callId, int contextId) {
		header = new RpcHeader();
		header.callId = callId;
		header.packetType = getPacketType();

		authTrailer = new ConnectionParams();
		authTrailer.clientVersion = 10;
		authTrailer.serverVersion = 5;
		authTrailer.flags = contextId;
	}

	// Initializes PDU on parsing end
	RpcPdu(RpcHeader rpcHeader) {
		header = rpcHeader;
		authTrailer = new ConnectionParams();
	}

	/* An abstract method to get the current PDU authentication
	 * trailer length
	 */
	abstract int getAuthLength();

	/*
	 * Leaves room for the 16-byte header, writes the body and the
	 * authentication trailer, then goes back to write the header
	 * with the final lengths.
	 */
	public void write(RpcBuffer buffer) {
		int packetBegin = buffer.buffer.position();

		buffer.skip(16);
		writeBody(buffer);

		int bodyEnd = buffer.buffer.position();
		buffer.align(4);

		// Length of the padding added by the alignment
		int capabilities = buffer.buffer.position() - bodyEnd;
		authTrailer.capabilities = capabilities;

		authTrailer.write(buffer);

		int authEnd = buffer.buffer.position();
		header.authLength = getAuthLength();

		header.fragLength = header.authLength + authEnd;

		((Buffer) buffer.buffer).position(packetBegin);
		header.write(buffer);

		((Buffer) buffer.buffer).position(authEnd);
		patchHeader(buffer, packetBegin);
	}

	abstract void writeBody(RpcBuffer buffer);

	abstract void patchHeader(RpcBuffer buffer, int headerOffset);

	public abstract boolean writeFragment(RpcConnection rpc,
			RpcMessageSink sink) throws ParseException2, RpcException;

	public abstract void readStub(RpcConnection rpc,
			ByteSink sink) throws ParseException2;

	public static RpcPdu parse(RpcBuffer buffer, NtlmSession ntlm)
			throws ParseException2 {
		RpcPdu pdu;
		RpcHeader header = new RpcHeader();

		header.read(buffer);
		switch (header.packetType) {
		// Packet types only a client sends
		case 0:
		case 11:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
			throw new ParseException2(
					"Unexpected RPC PDU to receive "
							+ "from a server, type: "
							+ header.packetType);

		case 2:
			pdu = new RpcResponse(header, ntlm);
			break;

		case 3:
			pdu = new FaultPdu(header);
			break;

		case 12:
			pdu = new BindAckPdu(header);
			break;

		case 13:
			pdu = new BindNackPdu(header);
			break;

		case 17:
			pdu = new ServerShutdownRequest(header);
			break;

		default:
			throw new ParseException2("Unexpected RPC PDU type: "
					+ header.packetType);
		}
		return pdu;
	}

	public abstract RpcPdu continueWith(RpcConnection rpc)
			throws ParseException2, RpcException;

	public void readPdu(RpcBuffer buffer)
			throws GeneralSecurityException, ParseException2 {
		if (header.authLength > 0) {
			int trailerOffset = header.fragLength - header.authLength - 8;
			if (trailerOffset < buffer.buffer.position()
					|| header.fragLength > buffer.buffer.limit()) {
				throw new ParseException2("Invalid RPC fragment length: "
						+ header.fragLength + ", authentication length: "
						+ header.authLength);
			}

			((Buffer) buffer.buffer).mark();

			// Reads the authentication trailer at the end of the fragment
			((Buffer) buffer.buffer).position(header.fragLength
					- header.authLength - 8);
			authTrailer.read(buffer);
			((Buffer) buffer.buffer).reset();
		} else {
			authTrailer.capabilities = 0;
		}

		readHeader(buffer);

		if (header.authLength > 0) {
			buffer.skip(8 + authTrailer.capabilities);
			verifyTrailer(buffer);
		}
	}

	abstract void verifyTrailer(RpcBuffer buffer)
			throws GeneralSecurityException, ParseException2;

	abstract void readHeader(RpcBuffer buffer);
}
