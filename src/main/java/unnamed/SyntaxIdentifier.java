package unnamed;

import java.util.UUID;

/**
 * p_syntax_id_t ([C706] 12.6.3.1): an interface or transfer syntax UUID and its version, major in
 * the low and minor in the high 16 bits.
 */
public final class SyntaxIdentifier implements PduElement {
	private RtsGuid uuid;
	int majorVersion;
	int minorVersion;

	public SyntaxIdentifier() {
		uuid = new RtsGuid();
	}

	public SyntaxIdentifier(UUID uuid, int majorVersion, int minorVersion) {
		this.uuid = new RtsGuid(uuid);
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	@Override
	public final void read(RpcBuffer buffer) {
		uuid.read(buffer);
		majorVersion = buffer.readShort();
		minorVersion = buffer.readShort();
	}

	@Override
	public final void write(RpcBuffer buffer) {
		uuid.write(buffer);
		buffer.writeShort(majorVersion);
		buffer.writeShort(minorVersion);
	}
}
