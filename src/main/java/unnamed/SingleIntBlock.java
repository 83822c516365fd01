/*
 * Encodes a zero int and count and returns 8; decode and accept only return 0.
 */
package unnamed;

public final class SingleIntBlock implements PacketElement {
	int count;

	@Override
	public final int encode(SendingBuffer buffer) {
		buffer.writeIntLE(4, 0);
		buffer.writeIntLE(8, count);
		return 8;
	}

	/**
	 * Reads no bytes, so count keeps whatever value it already had.
	 */
	@Override
	public final int decode(ReceivingBuffer buffer, int offset) {
		return 0;
	}

	@Override
	public final int accept(FileSystemDevice device) {
		return 0;
	}
}
