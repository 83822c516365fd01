/*
 * Type-5 PDU with no body: write adds no bytes, and read and accept throw, so it can only be sent.
 */
package unnamed;

public final class ClosePdu extends Pdu {
  @Override
  public final int getType() {
    return 5;
  }

  @Override
  public final int write(SendingBuffer writer) {
    return 0;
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
