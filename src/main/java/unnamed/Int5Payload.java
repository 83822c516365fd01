package unnamed;

public final class Int5Payload extends PayloadPiece
{
	int value;
	
	/**
	 * Writes a 32-bit value but reports a size of 5.
	 */
	@Override
	public final int encode(final PacketWriter packetWriter) {
		final int n = 5;
		packetWriter.writeIntLE(n, this.value);
		return n;
	}
}
