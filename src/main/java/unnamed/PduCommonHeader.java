package unnamed;

/**
 * The 4-byte NDR data representation label of a connection-oriented RPC PDU header ([C706]
 * 14.1, [MS-RPCE] 2.2.2.x): integer representation in the high nibble and character
 * representation in the low nibble of the first byte, floating-point representation in the
 * second, two reserved bytes. defaults is little-endian, ASCII, IEEE: 10 00 00 00.
 */
public final class PduCommonHeader implements PduElement {
	public static final PduCommonHeader defaults = new PduCommonHeader();

	static {
		defaults.versionMajor = 1;
		defaults.versionMinor = 0;
		defaults.frameLength = 0;
	}

	// Integer representation (1 = little-endian)
	int versionMajor;
	// Character representation (0 = ASCII)
	int versionMinor;
	// Floating-point representation (0 = IEEE)
	int frameLength;

	@Override
	public final void read(RpcBuffer buffer) {
		int b = buffer.readByte();
		versionMajor = (b >> 4) & 0x0F;
		versionMinor = b & 0x0F;
		frameLength = buffer.readByte();
		buffer.skip(2);
	}

	@Override
	public final void write(RpcBuffer buffer) {
		buffer.writeByte((versionMajor << 4) | versionMinor);
		buffer.writeByte(frameLength);
		buffer.writeByte(0);
		buffer.writeByte(0);
	}
}
