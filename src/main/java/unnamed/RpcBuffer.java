/*
 * Wraps a growable ByteBuffer and reads and writes RPC wire types at one shared position: bytes,
 * unsigned shorts, ints and conformant strings. Every short and int access first aligns the
 * position to the value's size. Writes that would overflow grow the backing array in 128-byte
 * steps. A freshly allocated buffer starts big-endian until setByteOrder changes it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/* Helper has convenience functions for reading and writing
 * RPC data types such as conformant strings.
 */
public final class RpcBuffer {
	public ByteBuffer buffer;

	/**
	 * Sizes the buffer to maxLen rounded up to a multiple of factor, so 4088 with factor 128 gives
	 * 4096.
	 */
	public static RpcBuffer allocate(int maxLen, int factor) {
		return new RpcBuffer(maxLen, factor);
	}

	public RpcBuffer(byte[] buffer) {
		this.buffer = ByteBuffer.wrap(buffer);
	}

	private static int charWidth(String encoding) {
		try {
			// Encoding two NULs and one NUL and subtracting cancels any byte-order mark, leaving
			// the bytes per character, for example 2 for UTF-16LE.
			return "\0\0".getBytes(encoding).length - "\0".getBytes(encoding).length;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static int roundUp(int length, int factor) {
		// Integer division rounds down, so adding factor - 1 first rounds up: length 5 with factor
		// 4 gives 8 / 4 * 4 = 8.
		return ((int)((length + factor - 1) / factor)) * factor;
	}

	RpcBuffer(int length, int factor) {
		buffer = ByteBuffer.allocate(roundUp(length, factor));
	}

	private void ensureCapacity(int size) {
		if (buffer.capacity() < buffer.position() + size) {
			// Only the bytes before the position are copied. The flip sets limit to position and
			// position to zero, so after the put the new buffer sits at the old position and keeps
			// the old byte order.
			ByteBuffer newBuf = ByteBuffer.allocate(roundUp(buffer.position() + size, 128));
			((Buffer) buffer).flip();
			newBuf.put(buffer);
			newBuf.order(buffer.order());
			buffer = newBuf;
		}
	}

	public final void align(int factor) {
		int offset = buffer.position();
		int mod = offset % factor;
		if (mod > 0) {
			((Buffer) buffer).position(offset + (factor - mod));
		}
	}

	public final void setByteOrder(ByteOrder byteOrder) {
		buffer.order(byteOrder);
	}

	public final void writeByte(int i) {
		ensureCapacity(1);
		buffer.put((byte) i);
	}

	public final int readByte() {
		return (int) (buffer.get() & 0xFF);
	}

	public final void writeShort(int i) {
		align(2);
		ensureCapacity(2);
		buffer.putShort((short) i);
	}

	public final int readShort() {
		align(2);
		return (int) (buffer.getShort() & 0xFFFFL);
	}

	public final void writeInt(int i) {
		align(4);
		ensureCapacity(4);
		buffer.putInt(i);
	}

	public final int readInt() {
		align(4);
		return buffer.getInt();
	}

	public final void writeConformantString(String str, String encoding) {
		// Maximum count, a zero offset and actual count are written, each being the character
		// count plus one for the terminator. The encoded text and an encoded NUL follow.
		writeInt(str.length() + 1);
		writeInt(0);

		writeInt(str.length() + 1);

		try {
			writeBytes(str.getBytes(encoding));
			writeBytes("\0".getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}

	public final String readConformantString(String encoding) {
		// The maximum count is read and ignored; only the actual count, which includes the
		// terminator, sizes the string.
		readInt();

		long offset = readInt();
		long len = readInt();

		String str = null;
		if (len < 1) {
			String buffer = dumpContents();
			System.err.println("Buffer data:" + buffer);
			System.err.println("RpcBuffer.getConformantString(): string must contain "
					+ "at least one element, the null terminator");

			throw new RuntimeException();
		}

		if (offset != 0) {
			String buffer = dumpContents();
			System.err.println("Buffer data:" + buffer);
			
			System.err.println("RpcBuffer.getConformantString(): "
					+ "unsupported non-zero offset: " + offset);

			throw new RuntimeException();
		}

		int width = charWidth(encoding);
		// Drops the terminator and converts characters to bytes: count 6 in UTF-16LE gives 10
		// bytes of text, and skip(width) then passes the 2-byte terminator.
		len = (len - 1) * width;
		if (len > Integer.MAX_VALUE) {
			String buffer = dumpContents();
			System.err.println("Buffer data:" + buffer);

			System.err.println("RpcBuffer.getConformantString(): "
					+ "unsupported length: " + len);

			throw new RuntimeException();
		}

		try {
			str = new String(buffer.array(), buffer.arrayOffset()
					+ buffer.position(), (int) len, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		((Buffer) buffer).position(buffer.position() + (int) len);
		skip(width);

		return str;
	}

	public final void writeBytes(byte[] data) {
		ensureCapacity(data.length);
		buffer.put(data);
	}

	public final void writeBytes(byte[] data, int offset, int length) {
		ensureCapacity(length);
		buffer.put(data, offset, length);
	}

	public final void writeReference(Object o) {
		writeInt(System.identityHashCode(o));
	}

	public final void readBytes(byte[] out, int count) {
		buffer.get(out, 0, count);
	}

	public final void skip(int count) {
		ensureCapacity(count);
		((Buffer) buffer).position(buffer.position() + count);
	}

	private String dumpContents() {
		byte[] unarray = null;
	    try {
	    	unarray = new byte[buffer.limit()];

	    	System.arraycopy(buffer.array(), buffer.arrayOffset(), unarray,
	    			0, unarray.length);

	        return new String(Base64Coder.encode(unarray), "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    	throw new RuntimeException(e);
	    }
	}
}
