/*
 * Writes a name as UTF-16LE bytes, then a zero byte, the name's byte length, a zero int and
 * creationTime.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedLongValue implements Writable {
	String name;
	long creationTime;

	/**
	 * Each write gets the offset after it has grown by the next field's width. A two-character
	 * name is 4 bytes, so the writes use 4, 5, 9, 13 and 21, and 21 is returned. A null name
	 * throws NullPointerException at getBytes.
	 */
	@Override
	public final int writeTo(SendingBuffer buffer) {
		byte[] nameBytes;
		try {
			nameBytes = name.getBytes("UTF-16LE");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		int n = 0;
		
		// write name
		n += nameBytes.length;
		buffer.writeBytes(n, nameBytes);

		// write one byte
		n += 1;
		buffer.writeByte(n, 0);
		
		n += 4;
		buffer.writeIntLE(n, nameBytes.length); // name length
		
		n += 4;
		buffer.writeIntLE(n, 0);
		
		// write long
		n += 8;
		buffer.writeLongLE(n, creationTime);
		
		return n;
	}
}
