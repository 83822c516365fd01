/*
 * Writes one little-endian integer as a segment of type 15. It is write-only: reading or applying
 * it throws.
 */
package unnamed;

public final class IntegerOrderField extends Segment {
	int value = 0; 

	@Override
	public final int getCapabilityType() {
		return 15;
	}

	@Override
	public final int writeTo(SendingBuffer buffer, int pos) {
		pos+=4;
		buffer.writeIntLE(pos, value);
		return pos;
	}

	@Override
	public final int readFrom(ReceivingBuffer buf, int pos, int length) {
		throw new RuntimeException();
	}

	@Override
	public final void apply(RdpLayer rdp) {
		throw new RuntimeException();
	}

}
