/*
 * Reads a 4-byte attributes int and then an 8-byte timestamp, both little-endian.
 */
package unnamed;

public final class TimestampedField {
	long timestamp;
	int attributes;
	
	public final int readFrom(final ReceivingBuffer packetReader, int n) {
		this.attributes = packetReader.readIntLE(n);
		n += 4;
		this.timestamp = packetReader.readLongLE(n);
		// The 20 bytes after the timestamp are skipped unread, so the result is 32 past the start.
		return n + 8 + 20;
	}
}
