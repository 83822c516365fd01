/*
 * Incoming type-5 PDU with no payload; handling it clears suspended, so ChannelRegistry sends
 * input to the session again.
 */
package unnamed;

public final class ChannelResumePdu extends ChannelPdu {
  @Override
  public final int getType() {
    return 0x0005;
  }

  @Override
  public final int write(SendingBuffer buffer) {
    return 0;
  }

  @Override
  public final int read(ReceivingBuffer buffer, int index) {
    return index;
  }

  @Override
  public final void handle(ChannelSession session) {
    session.suspended = false;
  }
}
