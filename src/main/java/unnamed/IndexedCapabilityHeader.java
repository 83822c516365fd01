/*
 * Eight-byte capability header: a 16-bit type, a 16-bit length and a 32-bit value.
 */
package unnamed;

public final class IndexedCapabilityHeader {
	public int type, length, value;
	
	/**
	 * Writes value at offset+4, length at +6 and type at +8, then returns offset+8.
	 */
	public final int write(final SendingBuffer writer, int offset) {
		offset += 4;
		writer.writeIntLE(offset, value);
		offset += 2;
		writer.writeShortLE(offset, length);
		offset += 2;
		writer.writeShortLE(offset, type);
		return offset;
	}
}
