/*
 * Carries clipboard data in answer to a request. Received text is decoded into the UnicodeString
 * that ClipboardChannel attached, and is then copied to the local clipboard.
 */
package unnamed;

public final class FormatDataResponsePdu extends ClipboardMessage {
  public UnicodeString data;

  @Override
  public final int getType() {
    return 5;
  }

  @Override
  public final int writeTo(SendingBuffer sendingbuffer) {
    int i;
    // With no data the body is empty and 0 is returned.
    if (data != null) {
      i = data.writeTo(sendingbuffer);
    } else {
      i = 0;
    }
    return i;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    if (data != null) {
      UnicodeString unicodestring = data;
      // The length includes a 2-byte terminator that is dropped, so a 12-byte body decodes 10
      // bytes, five UTF-16 characters; a body of 2 bytes or less gives an empty string.
      if (length > 2) {
        unicodestring.value = buffer.readUnicodeString(offset, length - 2);
      } else {
        unicodestring.value = "";
      }
      // Only an attached object moves the offset past the body; without one the offset comes back
      // unchanged.
      offset += length;
    }
    return offset;
  }

  @Override
  public final void process(ClipboardChannel clipboardchannel, int i) {
    // Bit 2 of the header flags marks failure; otherwise the pending text goes to the local
    // clipboard.
    boolean flag = (i & 2) == 0;
    if (flag) {
      if (clipboardchannel.pendingText != null) {
        UnicodeString unicodestring = clipboardchannel.pendingText;
        clipboardchannel.clipboard.clipboardManager.setText(unicodestring.value);
      }
    } else {
      System.err.println((new StringBuilder("received FormatDataResponsePdu with CB_RESPONSE_FAIL flag")).toString());
    }
    // Cleared in both cases, so a later response with no new request finds nothing attached.
    clipboardchannel.pendingText = null;
  }
}
