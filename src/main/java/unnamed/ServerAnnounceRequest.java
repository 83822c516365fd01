/*
 * Parses the server's announce message and answers it. After checking the major version, handle
 * resets the RdpdrChannel, stores the minor version and picks the session id. It then sends an
 * announce reply followed by the client name, in that order.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

//  ProtocolVersionMajor (2 bytes):  An unsigned 16-bit integer.
//  ProtocolVersionMinor (2 bytes):  An unsigned 16-bit integer.
//  RandomId (4 bytes):  An unsigned 32-bit integer.  Used as the client id
//  when ProtocolVersionMinor is 12 or higher; otherwise a random id is generated.

public final class ServerAnnounceRequest extends IrpHandler {
	
	private int versionMajor;
	private int versionMinor;
	/**
	 * Taken from the message; used as the session id only when the minor version allows it.
	 */
	private int clientId;
	
	@Override
	public final int getSize() {
		return 18798;
	}
	
	@Override
	public final int parseLength(final ReceivingBuffer packetReader, int n) {
		// The little-endian fields are read in order, advancing the offset by 2, 2 and 4, so the
		// returned offset is 8 past the start.
		int n2 = packetReader.readUShortLE(n);
		this.versionMajor = n2;
		n += 2;
		n2 = packetReader.readUShortLE(n);
		this.versionMinor = n2;
		n += 2;
		n2 = packetReader.readIntLE(n);
		this.clientId = n2;
		n += 4;
		return n;
	}
	
	@Override
	public final int write(final SendingBuffer packetWriter) {
		// This message is only parsed and handled; writing it throws.
		throw new RuntimeException();
	}
	
	@Override
	public final void handle(final RdpdrChannel clientSession, final ReceivingBuffer packetReader, final int n)
			throws RdplibException, InterruptedException {
		// Any major version other than 1 aborts with an RdplibException before the session is
		// touched.
		if (this.versionMajor != 1) {
			throw new RdplibException(
					"Unsupported VersionMajor in Server Anounce Request:" + this.versionMajor);
		}
		clientSession.reset();
		clientSession.version = this.versionMinor;
		// Whichever value is chosen lands in maxLength and is echoed as the reply's timestamp.
		if (clientSession.version < 12) {
			clientSession.maxLength = clientSession.random.nextInt();
		}
		else {
			clientSession.maxLength = this.clientId;
		}
		final ServerAnnounceRequestPdu serverCapabilities = new ServerAnnounceRequestPdu();
		// The reply always states version 1.12, whatever minor version the server sent.
		serverCapabilities.versionMajor = 1;
		serverCapabilities.versionMinor = 12;
		serverCapabilities.timestamp = clientSession.maxLength;
		clientSession.sendPacket(serverCapabilities);
		final ClientNamePdu clientIdInfo = new ClientNamePdu();
		clientIdInfo.clientName = clientSession.clientName;
		clientSession.sendPacket(clientIdInfo);
	}
}
