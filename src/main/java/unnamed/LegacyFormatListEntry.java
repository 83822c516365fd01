package unnamed;

/**
 * CLIPRDR_LONG_FORMAT_NAME: the format id and a NUL-terminated UTF-16 name.
 */
public final class LegacyFormatListEntry extends FormatListEntry {
  public String name = "";

  @Override
  public final int writeEntry(SendingBuffer sendingbuffer, int i) {
    i = RdpUtils.writeUnicodeString(sendingbuffer, name, i, true);
    i += 4;
    sendingbuffer.writeIntLE(i, formatId);
    return i;
  }
}
