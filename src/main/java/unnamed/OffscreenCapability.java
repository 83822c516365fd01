/*
 * Writes length as 16 bits at offset+2 and the byte 128 at offset+3, then returns offset+3.
 */
package unnamed;

public final class OffscreenCapability extends DvcSizer {
	public int length;

	@Override
	public final int measure(final SendingBuffer writer, int offset) {
		offset += 2;
		writer.writeShortLE(offset, length);
		offset += 1;
		writer.writeByte(offset, 128);
		return offset;
	}
}
