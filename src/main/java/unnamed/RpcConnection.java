/*
 * Holds the state of one client RPC connection: transport, receiving thread, little-endian send,
 * receive and signing buffers, the NTLM session with its credentials, and the map of pending
 * calls. handleBindAck checks a server's bind acknowledgement against the authentication settings
 * this client sends. It answers with an authentication PDU built from the NTLM challenge. close
 * and finalize both interrupt the reader, and only finalize waits for it to end.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class RpcConnection {
	volatile LinkedBlockingQueue responseQueue
			= new LinkedBlockingQueue();

	TransportLayer2 transport;
	final RpcReceiveThread reader;
	final RpcExceptionHandler errorHandler;

	int authContextId = 0;
	/**
	 * Initial fragment size used to size recvBuffer and sendBuffer. handleBindAck later replaces
	 * it with the server's allocHint, which does not resize those buffers.
	 */
	int maxFragLength = 4088;
	int callId = 0;

	boolean bound;

	// Internal input and output buffers
	final RpcBuffer recvBuffer, sigBuffer, sendBuffer;
	/**
	 * Reassembly buffer for a fragmented response: RpcResponse.writeFragment sets it on the first
	 * fragment and resets it to null after the last.
	 */
	RpcBuffer outBuffer;
	final TransferSyntaxList auth;
	private final String username;
	private final String password;
	private final String domain;
	private final String workstation;
	/**
	 * Keyed by call id. RpcResponse.readStub synchronizes on this map before removing a finished
	 * call.
	 */
	final Map pendingCalls;
	public final NtlmSession ntlm;

	public final RpcPdu handleBindAck(BindAckPdu response) throws ParseException2 {
		if ((response.header.packetFlags & 0x10) == 0) {
			throw new ParseException2("The RPC server does not support "
					+ "concurrent multiplexing of a single connection");
		}

		maxFragLength = response.allocHint;

		if (response.contextId > recvBuffer.buffer.capacity()) {
			throw new RuntimeException();
		}

		/* Checks that context with provided id is
		 * accepted by the server
		 */
		if (response.result.results.length == 0) {
			throw new RuntimeException();
		}

		for (ContextResult result : response.result.results) {
			if (result.ackResult != 0) {
				throw new ParseException2("RPC presentation "
						+ "context is not accepted, "
						+ "resut=" + result.ackResult
						+ ", reason=" + result.ackReason);
			}
		}

		// The expected context id, type 10 and level 5 are the values RpcPdu's constructor puts in
		// every outgoing trailer, so the reply must echo them.
		if (response.authTrailer.flags != authContextId) {
			throw new ParseException2("RPC server return unexpected "
					+ "authentication context id: "
					+ response.authTrailer.flags);
		}

		if (response.authTrailer.clientVersion != 10) {
			throw new ParseException2("RPC server return unexpected "
					+ "authentication type: "
					+ response.authTrailer.clientVersion);
		}

		if (response.authTrailer.serverVersion != 5) {
			throw new ParseException2("RPC server return unexpected "
					+ "authentication level: "
					+ response.authTrailer.serverVersion);
		}

		byte[] auth3Packet;
		try {
			auth3Packet = ntlm.processChallenge(response.stubData,
					username, password, domain, workstation);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		AuthPdu auth3Pdu = new AuthPdu(callId,
				authContextId, auth3Packet);
		// bound becomes true as soon as the authentication PDU is built, before it is sent.
		bound = true;

		return auth3Pdu;
	}

	@Override
	protected final void finalize() throws Throwable {
		reader.interrupt();

		boolean joined = false;

		try {
			// Retries the join whenever the finalizing thread is itself interrupted, so
			// finalization returns only after the reader has ended.
			while (!joined) {
				try {
					reader.join();
					joined = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} finally {
			super.finalize();
		}
	}

	public final void close() {
		reader.interrupt();
		bound = false;
	}

	public RpcConnection(SyntaxIdentifier syntaxId, TransportLayer2 transport,
			String username, String password, String domain, String workstation,
			RpcExceptionHandler errorHandler) {
		this.auth = new TransferSyntaxList(syntaxId);
		pendingCalls = new HashMap();

		this.transport = transport;

		this.username = username;
		this.password = password;
		this.domain = domain;
		this.workstation = workstation;
		this.ntlm = new NtlmSession();

		this.errorHandler = errorHandler;

		// Factor 1 keeps recvBuffer at exactly 4088 bytes, while sendBuffer rounds up to 4096.
		recvBuffer = RpcBuffer.allocate(maxFragLength, 1);
		recvBuffer.setByteOrder(ByteOrder.LITTLE_ENDIAN);

		sigBuffer = new RpcBuffer(128, 128);
		sigBuffer.setByteOrder(ByteOrder.LITTLE_ENDIAN);

		sendBuffer = RpcBuffer.allocate(maxFragLength, 128);
		sendBuffer.setByteOrder(ByteOrder.LITTLE_ENDIAN);

		// Built last, once every other field is assigned, because the reader is handed this
		// connection.
		reader = new RpcReceiveThread(this);
	}
}
