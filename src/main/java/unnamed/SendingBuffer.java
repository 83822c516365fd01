/*
 * Builds outgoing data from the end of a ByteBuffer toward the front. Growth keeps written bytes
 * at the same distance from the end, so callers can write a body first and then put headers in
 * front of it.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Data is written backwards: each offset counts from the end of the buffer
public final class SendingBuffer {
  public volatile ByteBuffer buffer = null;

  private SendingBuffer(int size) {
    buffer = ByteBuffer.allocate(roundUpSize(size));
  }

  public static SendingBuffer allocate(int size) {
    return new SendingBuffer(size);
  }

  public static SendingBuffer create() {
    return new SendingBuffer(128);
  }

  private static int roundUpSize(int size) {
    // Rounds up to a multiple of 128, so 128 stays 128 and 200 becomes 256.
    return (size + 128 - 1) / 128 << 7;
  }

  public final void writeByte(int offset, int value) {
    // The offset is the distance from the end to the first byte written, so writeByte(1, v) sets
    // the last byte and writeIntLE(4, v) fills the last four; it must be at least the size of the
    // value.
    ensureCapacity(offset);
    buffer.put(buffer.capacity() - offset, (byte) value);
  }

  public final void writeShortBE(int offset, int value) {
    ensureCapacity(offset);
    // The byte order is set on every write because the same buffer is written in both orders.
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putShort(buffer.capacity() - offset, (short) value);
  }

  public final void writeShortLE(int offset, int value) {
    ensureCapacity(offset);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putShort(buffer.capacity() - offset, (short) value);
  }

  public final void writeIntBE(int offset, int value) {
    ensureCapacity(offset);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putInt(buffer.capacity() - offset, value);
  }

  public final void writeIntLE(int offset, int value) {
    ensureCapacity(offset);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(buffer.capacity() - offset, value);
  }

  public final void writeLongLE(int offset, long value) {
    ensureCapacity(offset);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putLong(buffer.capacity() - offset, value);
  }

  public final void writeBytes(int offset, byte[] bytes) {
    ensureCapacity(offset);
    ((Buffer) buffer).position(buffer.capacity() - offset);
    buffer.put(bytes);
  }

  public final void writeBytesRange(int offset, byte[] bytes, int from, int length) {
    ensureCapacity(offset);
    ((Buffer) buffer).position(buffer.capacity() - offset);
    buffer.put(bytes, from, length);
  }

  private synchronized void ensureCapacity(int size) {
    // Grows by doubling until the size fits, then copies the old contents to the tail. A 128-byte
    // buffer needing 200 becomes 256 with the old bytes at 128 to 255, so earlier offsets still
    // address them.
    if (buffer.capacity() < size) {
      int capacity;
      for (capacity = buffer.capacity(); capacity < size; capacity <<= 1) ;
      ByteBuffer bigger = ByteBuffer.allocate(roundUpSize(capacity));
      ((Buffer) bigger).position(bigger.capacity() - buffer.capacity());
      bigger.put(buffer.array(), 0, buffer.capacity());
      buffer = bigger;
    }
  }
}
