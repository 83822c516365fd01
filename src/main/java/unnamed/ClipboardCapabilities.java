/*
 * Parses and writes a counted list of clipboard capability records, each a 4-byte type and length
 * header followed by its body. process hands the channel to every parsed record.
 */
package unnamed;

public final class ClipboardCapabilities extends ClipboardMessage {
	ClipboardCapability[] capabilities;

	@Override
	public final int getType() {
		return 7;
	}

	@Override
	public final int readFrom(final ReceivingBuffer reader, int offset, final int length) {
		final int count = reader.readUShortLE(offset);
		offset += 2;
		offset += 2; // pad
		capabilities = new ClipboardCapability[count];
		for (int i = 0; i < count; ++i) {
			final CapabilityHeader ch = new CapabilityHeader();
			ch.type = reader.readUShortLE(offset);
			offset += 2;
			ch.length = reader.readUShortLE(offset);
			offset += 2;
			// Only type 1 is accepted; any other type aborts the whole parse with a
			// RuntimeException.
			switch (ch.type) {
			case 1:
				capabilities[i] = new GeneralClipboardCapability();
				break;
			default:
				throw new RuntimeException("Unkwnown RDP clipboard capability type: " + ch.type);
			}
			capabilities[i].read(reader, offset);
			// The record length includes the 4 header bytes, so this lands on the next record.
			offset += ch.length - 4;
		}
		return offset;
	}

	@Override
	public final int writeTo(final SendingBuffer writer) {
		int offset = 0, recordEnd;
		for (int i = capabilities.length - 1; i >= 0; --i) {
			recordEnd = capabilities[i].write(writer, offset);
			// Records go from last to first, and the stored length is the body plus 4 header
			// bytes; a body written from 0 to 8 stores 12 at 10, with the type at 12.
			writer.writeShortLE(recordEnd + 2, recordEnd - offset + 4); // capabilitySetLength
			offset = recordEnd + 4;
			// Every record is written with type 1, whatever its class.
			writer.writeShortLE(offset, 1); // capabilitySetType
		}
		offset += 2; // pad
		offset += 2;
		writer.writeShortLE(offset, capabilities.length);
		return offset;
	}

	@Override
	public final void process(ClipboardChannel rdpChannel, int dwFlags) {
		for (ClipboardCapability cc : capabilities)
			cc.process(rdpChannel);
	}
}
