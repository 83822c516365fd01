/*
 * Writes a UTF-16LE name, followed by its byte length, attributes, six little-endian longs and two
 * zero ints.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedRecordWithSize implements Writable {
	String name;
	int attributes;
	long allocationSize;
	long endOfFile;
	long changeTime;
	long lastWriteTime;
	long lastAccessTime;
	long creationTime;

	/**
	 * Uses the layout of NamedRecordWithDates without the zero int before the length, so it
	 * returns the name's byte length plus 64; an 8-byte name returns 72.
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

		// The two trailing zero ints each advance the offset by 4 after creationTime.
		n += 4;
		buffer.writeIntLE(n, 0);

		n += 4;
		buffer.writeIntLE(n, 0);

		return n;
	}
}
