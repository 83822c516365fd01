/*
 * Writes a name as UTF-16LE bytes, followed by three little-endian ints: the name's byte length,
 * major and minor.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedPairRecord implements Writable {
	String name;
	int major;
	int minor;

	/**
	 * Returns the name's byte length plus 12. A three-character name is 6 bytes, so the writes use
	 * 6, 10, 14 and 18, and 18 is returned.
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
		buffer.writeBytesRange(n, bytes, 0, bytes.length);
		n += 4;
		buffer.writeIntLE(n, bytes.length); // name length
		
		n += 4;
		buffer.writeIntLE(n, major);
		
		n += 4;
		buffer.writeIntLE(n, minor);
		return n;
	}
}
