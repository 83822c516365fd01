/*
 * Type-6 PDU that sends the first length bytes of data as-is. It returns length as its size, and
 * read and accept throw.
 */
package unnamed;

public final class RawPdu extends Pdu {
  private final byte[] data;
  private final int length;

  public RawPdu(byte[] data, int length) {
    this.data = data;
    this.length = length;
  }

  @Override
  public final int getType() {
    return 6;
  }

  @Override
  public final int write(SendingBuffer writer) {
    int n = 0;
    writer.writeBytesRange(n += length, data, 0, length);
    return n;
  }

  @Override
  public final int read(ReceivingBuffer reader, int position) {
    throw new RuntimeException();
  }

  @Override
  public final void accept(PduVisitor visitor) {
    throw new RuntimeException();
  }
}
