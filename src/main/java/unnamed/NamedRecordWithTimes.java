/*
 * Writes a UTF-16LE name, then a single zero byte, a zero int, the name's byte length, attributes,
 * six little-endian longs and two zero ints.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedRecordWithTimes implements Writable {
	String name;
	int attributes;
	long allocationSize;
	long endOfFile;
	long changeTime;
	long lastWriteTime;
	long lastAccessTime;
	long creationTime;

	/**
	 * Returns the name's byte length plus 93 (24 + 1 + 4 + 4 + 4 + 48 + 4 + 4), so a 4-byte name
	 * returns 97.
	 */
	@Override
	public final int writeTo(SendingBuffer buffer) {
		byte[] bytes;
		try {
			bytes = name.getBytes("UTF-16LE");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		int n = 0;
		n += bytes.length;
		buffer.writeBytes(n, bytes);

		// The offset advances 24 with no write of its own, so the zero byte goes at the name
		// length plus 25.
		n += 24;
		n += 1;
		buffer.writeByte(n, 0);

		n += 4;
		buffer.writeIntLE(n, 0);

		n += 4;
		buffer.writeIntLE(n, bytes.length); // name length

		n += 4;
		buffer.writeIntLE(n, attributes);

		n += 8;
		buffer.writeLongLE(n, allocationSize);

		n += 8;
		buffer.writeLongLE(n, endOfFile);

		n += 8;
		buffer.writeLongLE(n, changeTime);

		n += 8;
		buffer.writeLongLE(n, lastWriteTime);

		n += 8;
		buffer.writeLongLE(n, lastAccessTime);
		
		n += 8;
		buffer.writeLongLE(n, creationTime);

		n += 4;
		buffer.writeIntLE(n, 0);

		n += 4;
		buffer.writeIntLE(n, 0);

		return n;
	}
}
