/*
 * Reads one little-endian long from a ReceivingBuffer. encode throws, and accept returns a fixed
 * status without calling the device.
 */
package unnamed;

public final class SingleLongBlock implements PacketElement {
	private long value;

	@Override
	public final int encode(SendingBuffer buffer) {
		throw new RuntimeException();
	}

	/**
	 * Returns offset + 8; offset 40 yields 48.
	 */
	@Override
	public final int decode(ReceivingBuffer buffer, int offset) {
		value = buffer.readLongLE(offset);
		return offset + 8;
	}

	@Override
	public final int accept(FileSystemDevice device) {
		long value = this.value;
		
		return 0xC00000BB; // STATUS_NOT_SUPPORTED
	}
}
