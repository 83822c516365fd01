/*
 * Writes a brush capability as two bytes: the id, then the low five flag bits.
 */
package unnamed;

public final class BrushCapability extends DvcSizer {
	public int id, flags;

	@Override
	public final int measure(final SendingBuffer writer, int offset) {
		writer.writeByte(++offset, id);
		writer.writeByte(++offset, 0 | (flags & 0x1F));
		return offset;
	}
}
