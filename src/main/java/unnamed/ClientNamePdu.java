/*
 * Only builds an outgoing PDU carrying the client name; calling parseLength throws.
 */
package unnamed;

public final class ClientNamePdu extends IrpHandler {
	public String clientName;

	@Override
	public final int getSize() {
		return 17230;
	}

	@Override
	public final int parseLength(final ReceivingBuffer reader, final int offset) {
		throw new RuntimeException();
	}

	@Override
	public final int write(final SendingBuffer writer) {
		int offset = 4 + RdpUtils.writeUnicodeString(writer, clientName, 0, true);

		// The int stored here is offset - 4, the value writeUnicodeString returned; if that call
		// returns 20, offset is 24 and 20 is stored at 24.
		writer.writeIntLE(offset, offset - 4);
		offset += 4;
		writer.writeIntLE(offset, 0);
		offset += 4;
		writer.writeIntLE(offset, 1);
		
		final ComponentHeader componentHeader = new ComponentHeader();
		componentHeader.componentType = 17522;
		componentHeader.packetId = 17230;
		return componentHeader.encode(writer, offset);
	}
}
