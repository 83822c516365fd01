package unnamed;

/**
 * CLIPRDR_GENERAL_CAPABILITY: version and general flags.
 */
public final class GeneralClipboardCapability extends ClipboardCapability {
	/**
	 * CB_USE_LONG_FORMAT_NAMES
	 */
	private static final int LONG_FORMAT_NAMES = 0x2;

	int version;
	int generalFlags;

	public GeneralClipboardCapability() {
	}

	public GeneralClipboardCapability(int version, int generalFlags) {
		this.version = version;
		this.generalFlags = generalFlags;
	}

	@Override
	public final int read(final ReceivingBuffer reader, int offset) {
		version = reader.readIntLE(offset);
		offset += 4;
		generalFlags = reader.readIntLE(offset);
		offset += 4;
		return offset;
	}

	@Override
	public final int write(final SendingBuffer writer, int offset) {
		offset += 4;
		writer.writeIntLE(offset, generalFlags);
		offset += 4;
		writer.writeIntLE(offset, version);
		return offset;
	}

	/**
	 * Long format names are used only when both sides announce them; the client announces none
	 * (MonitorReadyPdu), so the short 32-byte names stay in use.
	 */
	@Override
	public final void process(ClipboardChannel rdpChannel) {
		rdpChannel.unicodeEnabled = (generalFlags & LONG_FORMAT_NAMES) != 0 && (MonitorReadyPdu.CLIENT_FLAGS & LONG_FORMAT_NAMES) != 0;
	}
}
