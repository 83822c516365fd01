/*
 * Runs the clipboard virtual channel. Each incoming PDU's 8-byte header selects a message class,
 * whose body is parsed and then processed against this channel. sendPdu puts a header in front of
 * each outgoing message. When the server lists formats, FormatListPdu stores an empty
 * UnicodeString in pendingText and requests text. The later data response fills that object and
 * copies it to the local clipboard. A server request for text is answered from the local
 * clipboard.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ClipboardChannel extends ChannelBase {
  boolean initialized;
  boolean unicodeEnabled;
  boolean waitingResponse;
  boolean pendingRequest;
  /**
   * FormatListPdu.process sets this when it sends a text request, and
   * FormatDataResponsePdu.process clears it; null means no request is outstanding.
   */
  UnicodeString pendingText;
  final ClipboardHolder clipboard;

  public ClipboardChannel(RdpLayer rpdclientengine, SecurityLayer cs1, ClipboardHolder clipboardholder) {
    super(rpdclientengine, cs1);
    initialized = false;
    unicodeEnabled = false;
    waitingResponse = false;
    pendingRequest = false;
    clipboard = clipboardholder;
  }

  @Override
  public final String getName() {
    return "cliprdr";
  }

  @Override
  public final int getOptions() {
    return 0xc0a00000;
  }

  @Override
  protected final void handleChannelPdu(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException {
    ClipboardHeader clipboardheader = new ClipboardHeader();
    clipboardheader.msgType = buffer.readUShortLE(offset);
    offset += 2;
    clipboardheader.msgFlags = buffer.readUShortLE(offset);
    offset += 2;
    clipboardheader.dataLength = buffer.readIntLE(offset);
    offset += 4;
    boolean flag = unicodeEnabled;
    UnicodeString unicodestring = pendingText;
    ClipboardMessage clipboardmessage;
    switch (clipboardheader.msgType) {
      case 1:
        clipboardmessage = new MonitorReadyPdu();
        break;

      case 7:
        clipboardmessage = new ClipboardCapabilities();
        break;

      case 2:
        // Bit 4 of the header flags and the current unicodeEnabled value become the list's two
        // parsing modes.
        clipboardmessage = new FormatListPdu((clipboardheader.msgFlags & 4) != 0, flag);
        break;

      case 3:
        clipboardmessage = new FormatListResponsePdu();
        break;

      case 4:
        clipboardmessage = new FormatDataRequestPdu();
        break;

      case 5:
        FormatDataResponsePdu formatdataresponsepdu = new FormatDataResponsePdu();
        // Attaching pendingText lets readFrom decode into the object the request was made for;
        // when it is null, readFrom leaves the body unread.
        formatdataresponsepdu.data = unicodestring;
        clipboardmessage = formatdataresponsepdu;
        break;

      case 6:
        throw new RuntimeException();

      case 8:
        throw new RuntimeException();

      case 9:
        throw new RuntimeException();

      default:
        clipboardmessage = null;
        break;
    }
    // Types without a case are dropped before the body is read.
    if (clipboardmessage == null) {
      return;
    }
    clipboardmessage.readFrom(buffer, offset, clipboardheader.dataLength);
    clipboardmessage.process(this, clipboardheader.msgFlags);
  }

  void sendPdu(ClipboardMessage clipboardmessage, int i) throws RdplibException, InterruptedException {
    SendingBuffer sendingbuffer = SendingBuffer.create();
    int j = clipboardmessage.writeTo(sendingbuffer);
    int k = clipboardmessage.getType();
    // Header is written in front of the body: data length, flags, message type
    int l = j + 4;
    // For a 4-byte FormatDataRequestPdu body, j is 4, so the length goes at offset 8, the flags at
    // 10 and the type at 12. Read front to back, the 12 bytes are type, flags, length and body,
    // which is the order handleChannelPdu parses.
    sendingbuffer.writeIntLE(l, j);
    l += 2;
    sendingbuffer.writeShortLE(l, i);
    l += 2;
    sendingbuffer.writeShortLE(l, k);
    sendData(sendingbuffer, l, l, true);
  }
}
