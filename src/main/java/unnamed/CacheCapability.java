/*
 * Writes three 16-bit cache fields and a constant byte. With offset 10, the fields land at 12, 14
 * and 16, the byte lands at 17, and 17 is returned.
 */
package unnamed;

public final class CacheCapability extends DvcSizer {
	public int totalSize = 0, cellSize = 0, cellCount = 0;

	@Override
	public final int measure(final SendingBuffer writer, int offset) {
		offset += 2;
		writer.writeShortLE(offset, cellCount);
		offset += 2;
		writer.writeShortLE(offset, cellSize);
		offset += 2;
		writer.writeShortLE(offset, totalSize);
		offset += 1;
		writer.writeByte(offset, 0x20);
		return offset;
	}
}
