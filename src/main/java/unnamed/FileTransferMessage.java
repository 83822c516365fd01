/*
 * Handles the FILEXFER XML message by answering each offer with FILEXFERREJECT on the channel that
 * the offer names.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import org.w3c.dom.Element;

public final class FileTransferMessage extends XmlMessage {
  private String channelId;

  @Override
  public final Object clone() {
    return new FileTransferMessage();
  }

  @Override
  public final XmlMessage createNew() {
    return new FileTransferMessage();
  }

  @Override
  protected final void readAttributes(Element element) {
    // FILENAME and FILESIZE are read but not kept; only CHANNELID is stored.
    element.getAttribute("FILENAME");
    String totalSizeString = element.getAttribute("FILESIZE");
    // Long.decode rejects an empty string, so an absent FILESIZE is skipped; a malformed one
    // throws NumberFormatException.
    if (totalSizeString.length() > 0) {
      Long.decode(totalSizeString).longValue();
    }
    this.channelId = element.getAttribute("CHANNELID");
  }

  @Override
  public final void apply(ControlChannel2 context)
      throws RdplibException, InterruptedException {
    // A short-lived handler supplies only the channel name and session for the reply.
    NamedChannelHandler handler = new NamedChannelHandler(
            this.channelId, context.parent);
    SendingBuffer buffer = SendingBuffer.create();
    int index = RdpUtils.writeUnicodeString(
        buffer,
        "FILEXFERREJECT",
        0,
        false);
    handler.session.sendMessage(
        handler.channelName,
        buffer,
        index,
        index);
  }
}
