package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;

/**
 * CB_MONITOR_READY, the server's first message. The client answers with its capabilities and its
 * format list: CF_UNICODETEXT when the phone's clipboard holds text.
 */
public final class MonitorReadyPdu extends ClipboardMessage {
  /**
   * General flags the client announces: none, so short format names are used.
   */
  static final int CLIENT_FLAGS = 0;

  @Override
  public final int getType() {
    return 1;
  }

  @Override
  public final int writeTo(SendingBuffer sendingbuffer) {
    // Only received, never sent.
    throw new RuntimeException();
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    return offset;
  }

  @Override
  public final void process(ClipboardChannel clipboardchannel, int i) throws RdplibException, InterruptedException {
    ClipboardCapabilities capabilities = new ClipboardCapabilities();
    capabilities.capabilities = new ClipboardCapability[] { new GeneralClipboardCapability(2, CLIENT_FLAGS) };
    clipboardchannel.sendPdu(capabilities, 0);

    FormatListPdu formatList = new FormatListPdu();
    formatList.entries = new ArrayList();
    if (clipboardchannel.clipboard.clipboardManager.hasText()) {
      ExtendedFormatListEntry entry = new ExtendedFormatListEntry();
      entry.formatId = 13;
      formatList.entries.add(entry);
    }
    clipboardchannel.sendPdu(formatList, 0);
    clipboardchannel.initialized = true;
  }
}
