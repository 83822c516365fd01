/*
 * Serializes five numeric fields into a SendingBuffer as little-endian values: two ints followed
 * by three longs.
 */
package unnamed;

public final class FiveFieldRecord implements Writable {
	public int index;
	public int kind;
	public long startOffset;
	public long endOffset;
	public long length;
	
	/**
	 * Before each write the offset grows by that field's width, so the writes get 4, 8, 16, 24 and
	 * 32; 32, the last offset used, is returned.
	 */
	@Override
	public final int writeTo(SendingBuffer buffer) {
		int n = 4;
		
		buffer.writeIntLE(n, index);
		n += 4;
		
		buffer.writeIntLE(n, kind);
		n += 8;
		
		buffer.writeLongLE(n, startOffset);
		n += 8;
		
		buffer.writeLongLE(n, endOffset);
		n += 8;
		
		buffer.writeLongLE(n, length);
		
		return n;
	}
}
