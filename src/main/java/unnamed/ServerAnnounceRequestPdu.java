/*
 * Parses an announce request carrying a version and a timestamp, can write it back, and refuses to
 * continue when the major version is not 1.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ServerAnnounceRequestPdu extends IrpHandler {
	public int versionMinor, versionMajor, timestamp;

	@Override
	public final int getSize() {
		return 17219;
	}

	@Override
	public final int parseLength(final ReceivingBuffer reader, int offset) {
		// Consumes 8 bytes: major and minor as 16-bit values, then the 32-bit timestamp.
		versionMajor = reader.readUShortLE(offset);
		offset += 2;
		versionMinor = reader.readUShortLE(offset);
		offset += 2;
		timestamp =	reader.readIntLE(offset);
		offset += 4;
		return offset;
	}

	@Override
	public final int write(final SendingBuffer writer) {
		// Fields are written in the reverse of the read order, at offsets 4, 6 and 8, and offset 8
		// is passed on to the component header.
		writer.writeIntLE(4, timestamp);
		writer.writeShortLE(6, versionMinor);
		writer.writeShortLE(8, versionMajor);
		
		final ComponentHeader componentHeader = new ComponentHeader();
		componentHeader.componentType = 17522;
		componentHeader.packetId = 17219;
		return componentHeader.encode(writer, 8);
	}

	@Override
	public final void handle(final RdpdrChannel rdpChannel, final ReceivingBuffer reader, int offset)
			throws RdplibException {
		if (versionMajor != 1)
			throw new RdplibException("Unsupported VersionMajor in Server Anounce Request:" + versionMajor);
	}
}
