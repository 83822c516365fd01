package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Data is written backwards, as in SendingBuffer: each position counts from the end of the
 * buffer, so a PDU of size n is the last n bytes of buffer.array(). Values are little-endian.
 */
public final class ByteWriter {
	public ByteBuffer buffer;

	public ByteWriter() {
		buffer = ByteBuffer.allocate(128);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Grows the buffer so that pos bytes fit, keeping the bytes already written at its end.
	 */
	public final void reserve(int pos) {
		if (buffer.capacity() < pos) {
			int capacity = buffer.capacity();
			while (capacity < pos) {
				capacity <<= 1;
			}
			ByteBuffer bigger = ByteBuffer.allocate(capacity);
			bigger.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer) bigger).position(capacity - buffer.capacity());
			bigger.put(buffer.array(), 0, buffer.capacity());
			buffer = bigger;
		}
	}

	public final void writeByte(int pos, int value) {
		reserve(pos);
		buffer.put(buffer.capacity() - pos, (byte) value);
	}

	public final void writeShort(int pos, int value) {
		reserve(pos);
		buffer.putShort(buffer.capacity() - pos, (short) value);
	}

	public final void writeInt(int pos, int value) {
		reserve(pos);
		buffer.putInt(buffer.capacity() - pos, value);
	}

	public final void putLong(int pos, long value) {
		reserve(pos);
		buffer.putLong(buffer.capacity() - pos, value);
	}
}
