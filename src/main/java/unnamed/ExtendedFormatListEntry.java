package unnamed;

/**
 * CLIPRDR_SHORT_FORMAT_NAME: the format id and a 32-byte name, left empty for standard formats.
 */
public final class ExtendedFormatListEntry extends FormatListEntry {
  @Override
  public final int writeEntry(SendingBuffer sendingbuffer, int i) {
    i += 32;
    sendingbuffer.writeBytes(i, new byte[32]);
    i += 4;
    sendingbuffer.writeIntLE(i, formatId);
    return i;
  }
}
