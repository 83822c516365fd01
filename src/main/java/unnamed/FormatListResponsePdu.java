/*
 * Acknowledges a received format list. It has no body, so writeTo writes nothing and readFrom
 * rejects any non-zero length.
 */
package unnamed;

public final class FormatListResponsePdu extends ClipboardMessage {
  @Override
  public final int getType() {
    return 3;
  }

  @Override
  public final int writeTo(SendingBuffer sendingbuffer) {
    return 0;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    if (length != 0) {
      throw new RuntimeException();
    }
    return offset;
  }

  @Override
  public final void process(ClipboardChannel clipboardchannel, int i) {
    // Bit 2 of the flags marks a failed acknowledgement, which is only logged.
    boolean flag = (i & 2) == 0;
    if (!flag) {
      System.err.println((new StringBuilder("received FormatListResponsePdu with CB_RESPONSE_FAIL flag")).toString());
    }
  }
}
