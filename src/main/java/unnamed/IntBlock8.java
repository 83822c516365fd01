/*
 * Writes a zero int and then count as little-endian ints, and returns 8.
 */
package unnamed;

public final class IntBlock8 implements Writable {
	int count;
	
	@Override
	public final int writeTo(SendingBuffer buffer) {
		buffer.writeIntLE(4, 0);
		buffer.writeIntLE(8, count);
		return 8;
	}
}
