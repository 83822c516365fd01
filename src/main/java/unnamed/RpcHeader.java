package unnamed;

public final class RpcHeader implements PduElement {
	// Packet bookkeeping fields
	int packetType, packetFlags;

	// Fragment and authentication information lengths
	int fragLength, authLength;

	// Sequence number (call id)
	int callId;

	// Position of the header in the RPC buffer
	public int dataOffset;

	// The data representation format for current NDR data
	private PduCommonHeader dataRepresentation;

	final boolean isFirstFragment() {
		return (packetFlags & 1) != 0;
	}

	final boolean isLastFragment() {
		return (packetFlags & 2) != 0;
	}

	@Override
	public final void read(RpcBuffer buffer) throws ParseException2 {
		// Aligns input on 8-byte boundary
		buffer.align(8);
		dataOffset = buffer.buffer.position();

		// RPC Version Major (5) and Minor (0)
		int major = buffer.readByte();
		if (major != 5) {
			throw new ParseException2(
					"Unsupported major RPC protocol version: " + major);
		}
		int minor = buffer.readByte();
		if (minor != 0) {
			throw new ParseException2(
					"Unsupported minor RPC protocol version: " + minor);
		}

		packetType = buffer.readByte();
		packetFlags = buffer.readByte();

		dataRepresentation = new PduCommonHeader();
		dataRepresentation.read(buffer);

		if (dataRepresentation.versionMinor != PduCommonHeader.defaults.versionMinor
				|| dataRepresentation.frameLength != PduCommonHeader.defaults.frameLength
				|| dataRepresentation.versionMajor != PduCommonHeader.defaults.versionMajor) {
			throw new ParseException2("Unsupported DCE Data Representation Format");
		}

		fragLength = buffer.readShort();
		authLength = buffer.readShort();

		callId = buffer.readInt();
	}

	@Override
	public final void write(RpcBuffer buffer) {
		buffer.align(8);

		// RPC Version Major (5) and Minor (0)
		buffer.writeByte(5);
		// Minor
		buffer.writeByte(0);

		buffer.writeByte(packetType);
		buffer.writeByte(packetFlags);

		PduCommonHeader.defaults.write(buffer);

		buffer.writeShort(fragLength);
		buffer.writeShort(authLength);

		buffer.writeInt(callId);
	}
}
