package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Data is written backwards: each offset counts from the end of the buffer
public final class SendingBuffer {
  public volatile ByteBuffer buffer = null;

  private SendingBuffer(int i) {
    buffer = ByteBuffer.allocate(roundUpSize(i));
  }

  public static SendingBuffer allocate(int i) {
    return new SendingBuffer(i);
  }

  public static SendingBuffer create() {
    return new SendingBuffer(128);
  }

  private static int roundUpSize(int i) {
    return (i + 128 - 1) / 128 << 7;
  }

  public final void writeByte(int i, int j) {
    ensureCapacity(i);
    buffer.put(buffer.capacity() - i, (byte) j);
  }

  public final void writeShortBE(int i, int j) {
    ensureCapacity(i);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putShort(buffer.capacity() - i, (short) j);
  }

  public final void writeShortLE(int i, int j) {
    ensureCapacity(i);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putShort(buffer.capacity() - i, (short) j);
  }

  public final void writeIntBE(int i, int j) {
    ensureCapacity(i);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putInt(buffer.capacity() - i, j);
  }

  public final void writeIntLE(int i, int j) {
    ensureCapacity(i);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(buffer.capacity() - i, j);
  }

  public final void writeLongLE(int i, long l) {
    ensureCapacity(i);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putLong(buffer.capacity() - i, l);
  }

  public final void writeBytes(int i, byte[] abyte0) {
    ensureCapacity(i);
    ((Buffer) buffer).position(buffer.capacity() - i);
    buffer.put(abyte0);
  }

  public final void writeBytesRange(int i, byte[] abyte0, int j, int k) {
    ensureCapacity(i);
    ((Buffer) buffer).position(buffer.capacity() - i);
    buffer.put(abyte0, j, k);
  }

  private synchronized void ensureCapacity(int i) {
    if (buffer.capacity() < i) {
      int j;
      for (j = buffer.capacity(); j < i; j <<= 1) ;
      ByteBuffer bytebuffer = ByteBuffer.allocate(roundUpSize(j));
      ((Buffer) bytebuffer).position(bytebuffer.capacity() - buffer.capacity());
      bytebuffer.put(buffer.array(), 0, buffer.capacity());
      buffer = bytebuffer;
    }
  }
}
