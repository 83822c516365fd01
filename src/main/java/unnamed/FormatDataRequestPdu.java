/*
 * Carries a request for clipboard data in one format, with a body that is just a 4-byte format id.
 * When one is received, process replies with a FormatDataResponsePdu built from the local
 * clipboard.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class FormatDataRequestPdu extends ClipboardMessage {
  int formatId;

  @Override
  public final int getType() {
    return 4;
  }

  @Override
  public final int writeTo(SendingBuffer bytestream) {
    // The id fills the last 4 bytes of the backward-written buffer, and 4 is also the body size
    // returned.
    int i = 4;
    bytestream.writeIntLE(i, formatId);
    return i;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    formatId = buffer.readIntLE(offset);
    offset += 4;
    return offset;
  }

  @Override
  public final void process(ClipboardChannel custombanddeviceredirectionchannel, int i) throws RdplibException, InterruptedException {
    FormatDataResponsePdu formatdataresponsepdu = new FormatDataResponsePdu();
    ClipboardHolder clipboardholder = custombanddeviceredirectionchannel.clipboard;
    UnicodeString unicodestring = null;
    switch (formatId) {
      // Only format 13 is served, from the local clipboard as Unicode text; any other id, a
      // clipboard without text or a null text leaves data null.
      case 13:
        if (clipboardholder.clipboardManager.hasText()) {
          CharSequence charsequence = clipboardholder.clipboardManager.getText();
          if (charsequence != null) {
            unicodestring = new UnicodeString(charsequence);
          }
        }
        break;
    }
    formatdataresponsepdu.data = unicodestring;
    // A filled response goes out with flags 1 and a UTF-16 body. Otherwise it goes out with flags
    // 2, the bit FormatDataResponsePdu.process treats as failure, and an empty body.
    boolean flag = formatdataresponsepdu.data != null;
    custombanddeviceredirectionchannel.sendPdu(formatdataresponsepdu, flag ? 1 : 2);
  }
}
