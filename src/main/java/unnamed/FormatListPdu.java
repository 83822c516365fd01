/*
 * Carries the list of clipboard formats a side offers. A received list is parsed into entries, and
 * process acknowledges it. When format 13 is offered, process also sets up pendingText and
 * requests that format. An outgoing list is written from entries.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class FormatListPdu extends ClipboardMessage {
  private final boolean ansi;
  private final boolean legacy;
  /**
   * Holds FormatListEntry objects; readFrom sets it, and it must be assigned before writeTo is
   * called.
   */
  ArrayList entries;

  public FormatListPdu() {
    ansi = false;
    legacy = false;
  }

  public FormatListPdu(boolean flag, boolean flag1) {
    ansi = flag;
    legacy = flag1;
  }

  @Override
  public final int getType() {
    return 2;
  }

  @Override
  public final int writeTo(SendingBuffer sendingbuffer) {
    int i = 0;
    ListIterator listiterator = entries.listIterator();
    // Moves the iterator past the last element so the backward walk below can start there.
    while (listiterator.hasNext()) {
      listiterator.next();
    }

    // Entries are written last to first, since the buffer fills from the end
    while (listiterator.hasPrevious()) {
      FormatListEntry formatlistentry = (FormatListEntry) listiterator.previous();
      // Each call receives the offset reached so far and returns it grown by the entry's size, so
      // the final value is the body size.
      i = formatlistentry.writeEntry(sendingbuffer, i);
    }

    return i;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    entries = new ArrayList();
    int i = offset;
    // Each extended entry takes 36 bytes, a 4-byte id and 32 skipped bytes, so a 72-byte body
    // yields two entries.
    while (i - offset < length) {
      if (legacy) {
        new LegacyFormatListEntry();
        throw new RuntimeException();
      }
      boolean flag = ansi;
      ExtendedFormatListEntry extendedformatlistentry = new ExtendedFormatListEntry();
      extendedformatlistentry.formatId = buffer.readIntLE(i);
      i += 4;
      int j = 32;
      i += j;
      entries.add(extendedformatlistentry);
    }

    return i;
  }

  @Override
  public final void process(ClipboardChannel clipboardchannel, int i) throws RdplibException, InterruptedException {
    ClipboardHolder clipboardholder = clipboardchannel.clipboard;
    UnicodeString unicodestring = null;
    Iterator iterator = entries.iterator();
    do {
      if (!iterator.hasNext()) {
        break;
      }
      FormatListEntry formatlistentry = (FormatListEntry) iterator.next();
      // The search stops at the first format 13 entry.
      if (formatlistentry.formatId == 13) {
        unicodestring = new UnicodeString();
        break;
      }
    } while (true);
    // The list is acknowledged with flags 1 before any data is requested.
    clipboardchannel.sendPdu(new FormatListResponsePdu(), 1);
    if (unicodestring != null) {
      // pendingText is set before the request goes out, so the matching data response has an
      // object to decode into.
      clipboardchannel.pendingText = unicodestring;
      FormatDataRequestPdu formatdatarequestpdu = new FormatDataRequestPdu();
      formatdatarequestpdu.formatId = 13;
      clipboardchannel.sendPdu(formatdatarequestpdu, 0);
    }
  }
}
