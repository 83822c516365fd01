package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ReceivingBuffer {
  public ByteBuffer buffer = null;

  public static ReceivingBuffer wrap(byte[] abyte0) {
    return new ReceivingBuffer(abyte0);
  }

  private static int roundUpCapacity(int i) {
    return (i + 512 - 1) / 512 << 9;
  }

  public ReceivingBuffer() {
    buffer = ByteBuffer.allocate(roundUpCapacity(16384));
  }

  public ReceivingBuffer(byte[] abyte0) {
    buffer = ByteBuffer.wrap(abyte0);
  }

  public final int readByte(int i) {
    return buffer.get(i) & 0xff;
  }

  public final int readUShortBE(int i) {
    buffer.order(ByteOrder.BIG_ENDIAN);
    return buffer.getShort(i) & 0xffff;
  }

  public final int readUShortLE(int i) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getShort(i) & 0xffff;
  }

  public final int readIntLE(int i) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getInt(i);
  }

  public final long readLongLE(int i) {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getLong(i);
  }

  public final String readUnicodeString(int i, int j) {
    try {
      return new String(buffer.array(), i, j, "UTF-16LE");
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
      throw new RuntimeException("UnsupportedEncodingException for the encoding type UTF-16LE in ReceivingBuffer.getUnicodeString()", unsupportedencodingexception);
    }
  }

  public final String readAnsiString(int i, int j) {
    try {
      return new String(buffer.array(), i, j, "ASCII");
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
      throw new RuntimeException("UnsupportedEncodingException for ASCII in ReceivingBuffer.getAnsiString()", unsupportedencodingexception);
    }
  }

  public final void readBytes(int i, byte[] abyte0, int j) {
    ((Buffer) buffer).position(i);
    buffer.get(abyte0, 0, j);
  }

  public final synchronized void ensureCapacity(int i, int j) {
    if (buffer.capacity() - i - j < 0) {
      int k;
      for (k = buffer.capacity(); k - i - j < 0; k <<= 1) ;
      ByteBuffer bytebuffer = ByteBuffer.allocate(roundUpCapacity(k));
      bytebuffer.put(buffer.array(), 0, i);
      buffer = bytebuffer;
    }
  }
}
