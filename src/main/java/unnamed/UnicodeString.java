/*
 * Holds a string that is written as UTF-16LE text followed by a 2-byte zero terminator.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class UnicodeString {
  public String value;

  public UnicodeString() {
  }

  public UnicodeString(CharSequence charsequence) {
    value = charsequence.toString();
  }

  public final int writeTo(SendingBuffer r2) {
    // The terminator takes the last 2 bytes and the text goes in front of it, so "ab" writes 4
    // text bytes and returns 6; value must not be null.
    r2.writeShortLE(2, 0);
    byte[] as;
    try {
      as = value.getBytes("UTF-16LE");
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
      throw new RuntimeException(unsupportedencodingexception);
    }
    int j = 2 + as.length;
    r2.writeBytes(j, as);
    return j;
  }
}
