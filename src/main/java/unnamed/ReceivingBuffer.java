/*
 * Wraps a ByteBuffer for reading received packets at absolute offsets in either byte order. It
 * grows the buffer on demand while keeping a chosen prefix.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ReceivingBuffer {
  public ByteBuffer buffer = null;

  public static ReceivingBuffer wrap(byte[] bytes) {
    return new ReceivingBuffer(bytes);
  }

  private static int roundUpCapacity(int size) {
    // Rounds up to a multiple of 512, so 16384 stays 16384 and 16385 becomes 16896.
    return (size + 512 - 1) / 512 << 9;
  }

  public ReceivingBuffer() {
    buffer = ByteBuffer.allocate(roundUpCapacity(16384));
  }

  public ReceivingBuffer(byte[] bytes) {
    buffer = ByteBuffer.wrap(bytes);
  }

  public final int readByte(int offset) {
    return buffer.get(offset) & 0xff;
  }

  public final int readUShortBE(int offset) {
    // The byte order is set on every read because the same buffer is read in both orders.
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer.getShort(offset) & 0xffff;
  }

  public final int readUShortLE(int offset) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getShort(offset) & 0xffff;
  }

  public final int readIntLE(int offset) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getInt(offset);
  }

  public final long readLongLE(int offset) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getLong(offset);
  }

  public final String readUnicodeString(int offset, int length) {
    try {
      // The length is in bytes, two per character, taken from the backing array at the absolute
      // offset.
      return new String(buffer.array(), offset, length, "UTF-16LE");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UnsupportedEncodingException for the encoding type UTF-16LE in ReceivingBuffer.getUnicodeString()", e);
    }
  }

  public final String readAnsiString(int offset, int length) {
    try {
      return new String(buffer.array(), offset, length, "ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UnsupportedEncodingException for ASCII in ReceivingBuffer.getAnsiString()", e);
    }
  }

  public final void readBytes(int offset, byte[] out, int length) {
    ((Buffer) buffer).position(offset);
    buffer.get(out, 0, length);
  }

  public final synchronized void ensureCapacity(int kept, int needed) {
    // Doubles the capacity until kept plus needed bytes fit, so 16384 with 4 kept and 20000 needed
    // becomes 32768. Only the first kept bytes are copied. Callers must read the buffer field
    // again afterwards, because it is replaced.
    if (buffer.capacity() - kept - needed < 0) {
      int capacity;
      for (capacity = buffer.capacity(); capacity - kept - needed < 0; capacity <<= 1) ;
      ByteBuffer bigger = ByteBuffer.allocate(roundUpCapacity(capacity));
      bigger.put(buffer.array(), 0, kept);
      buffer = bigger;
    }
  }
}
