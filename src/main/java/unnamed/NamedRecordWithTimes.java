package unnamed;

import java.io.UnsupportedEncodingException;

public final class NamedRecordWithTimes implements Writable {
	String name;
	int attributes;
	long createdTime;
	long accessedTime;
	long modifiedTime;
	long changedTime;
	long allocatedSize;
	long endOfFileSize;

	@Override
	public final int writeTo(SendingBuffer buffer) {
		byte[] bytes;
		try {
			// UTF-16LE must be supported by every Java platform, so the catch does not fire. A
			// null name throws.
			bytes = name.getBytes("UTF-16LE");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		// The total is name bytes + 93; a 3-character name gives 6 + 93 = 99. The 24 bytes added
		// below get no write here.
		int n = 0;
		n += bytes.length;
		buffer.writeBytes(n, bytes);

		n += 24;
		n += 1;
		buffer.writeByte(n, 0);

		n += 4;
		buffer.writeIntLE(n, 0);

		n += 4;
		// The length is in UTF-16LE bytes, twice the character count for BMP names.
		buffer.writeIntLE(n, bytes.length); // name length

		n += 4;
		buffer.writeIntLE(n, attributes);

		n += 8;
		buffer.writeLongLE(n, createdTime);

		n += 8;
		buffer.writeLongLE(n, accessedTime);

		n += 8;
		buffer.writeLongLE(n, modifiedTime);

		n += 8;
		buffer.writeLongLE(n, changedTime);

		n += 8;
		buffer.writeLongLE(n, allocatedSize);
		
		n += 8;
		buffer.writeLongLE(n, endOfFileSize);

		n += 4;
		buffer.writeIntLE(n, 0);

		n += 4;
		buffer.writeIntLE(n, 0);

		return n;
	}
}
