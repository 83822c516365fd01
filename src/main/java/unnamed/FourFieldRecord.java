/*
 * Serializes two ints and two longs into a SendingBuffer as little-endian values.
 */
package unnamed;

public final class FourFieldRecord implements Writable {
	public int index;
	public int kind;
	public long offset;
	public long length;

	/**
	 * Each write gets the offset after it has grown by that field's width: 4, 8, 16 and 24; 24 is
	 * returned.
	 */
	@Override
	public final int writeTo(SendingBuffer buffer) {
		int n = 4;
		
		buffer.writeIntLE(n, index);
		n += 4;
		
		buffer.writeIntLE(n, kind);
		n += 8;
		
		buffer.writeLongLE(n, offset);
		n += 8;
		
		buffer.writeLongLE(n, length);
		
		return n;
	}
}
