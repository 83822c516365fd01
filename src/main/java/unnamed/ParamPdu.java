/*
 * Type-4 PDU that is only sent. Its body is the four-byte little-endian value, and read and accept
 * throw.
 */
package unnamed;

public final class ParamPdu extends Pdu {
  private final int value;

  ParamPdu(int value) {
    this.value = value;
  }

  @Override
  public final int getType() {
    return 4;
  }

  @Override
  public final int write(SendingBuffer writer) {
    writer.writeIntLE(4, value);
    return 4;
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
