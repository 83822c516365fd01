/*
 * Base for one entry of a format list: a format id, plus writeEntry, which writes the entry
 * backwards from the given offset and returns the offset reached.
 */
package unnamed;

public abstract class FormatListEntry {
  public int formatId;

  public abstract int writeEntry(SendingBuffer sendingbuffer, int i);
}
