/*
 * Translates Unicode characters into key value and modifier pairs for the layout named "Finnish",
 * and passes each pair to RdpKeyboard.sendKeyWithModifiers with the caller's pressed flag.
 * sendKeyChar covers characters sent with modifier 0, plus the capitals A to Z with 0x01.
 * sendShiftedKeyChar covers characters that need modifier 0x01 or 0x20, and two control codes.
 * Several characters appear in both tables with different pairs, so which pair is sent depends on
 * which method the caller invokes. Either method returns false, sending nothing, for an unmatched
 * code point.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * A final class whose members are final overrides, so these two switch tables are the entire
 * Finnish mapping.
 */
public final class FinnishLayout extends KeyboardLayout
{
  /**
   * Returns the constant 1035, independent of the tables below.
   */
  @Override
  public final int getLayoutId()
  {
    return 1035;
  }

  /**
   * Returns a fixed display name that the mapping methods do not read.
   */
  @Override
  public final String getLayoutName()
  {
    return "Finnish";
  }

  /**
   * Looks up one code point and sends at most one key event. A match returns true; anything else
   * returns false without touching the keyboard.
   */
  @Override
  public final boolean sendKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    // Only the default branch sets this to false, so every listed case reports success once its
    // send has returned.
    boolean retval = true;

    // unicodeChar is compared as an int, so values outside the listed char literals, including
    // negatives, fall to default.
    switch (unicodeChar)
    {
      case ' ': keyboard.sendKeyWithModifiers(0x39, 0, pressed); break;
      // The apostrophe uses key value 0x2B with modifier 0. The same key sends '*' with 0x01 in
      // sendShiftedKeyChar.
      case '\'': keyboard.sendKeyWithModifiers(0x2B, 0, pressed); break;
      // '+' is on key value 0x0C. The shifted table sends '?' on that key with 0x01 and '\\' with
      // 0x20.
      case '+': keyboard.sendKeyWithModifiers(0xC, 0, pressed); break;
      case ',': keyboard.sendKeyWithModifiers(0x33, 0, pressed); break;
      case '-': keyboard.sendKeyWithModifiers(0x35, 0, pressed); break;
      case '.': keyboard.sendKeyWithModifiers(0x34, 0, pressed); break;
      case '0': keyboard.sendKeyWithModifiers(0xB, 0, pressed); break;
      case '1': keyboard.sendKeyWithModifiers(0x2, 0, pressed); break;
      case '2': keyboard.sendKeyWithModifiers(0x3, 0, pressed); break;
      case '3': keyboard.sendKeyWithModifiers(0x4, 0, pressed); break;
      case '4': keyboard.sendKeyWithModifiers(0x5, 0, pressed); break;
      case '5': keyboard.sendKeyWithModifiers(0x6, 0, pressed); break;
      case '6': keyboard.sendKeyWithModifiers(0x7, 0, pressed); break;
      case '7': keyboard.sendKeyWithModifiers(0x8, 0, pressed); break;
      case '8': keyboard.sendKeyWithModifiers(0x9, 0, pressed); break;
      case '9': keyboard.sendKeyWithModifiers(0xA, 0, pressed); break;
      case '<': keyboard.sendKeyWithModifiers(0x56, 0, pressed); break;
      // Capitals share the lowercase key value and add 0x01. For example, 'A' and 'a' both use
      // 0x1E and differ only in modifier.
      case 'A': keyboard.sendKeyWithModifiers(0x1E, 0x01, pressed); break;
      case 'B': keyboard.sendKeyWithModifiers(0x30, 0x01, pressed); break;
      case 'C': keyboard.sendKeyWithModifiers(0x2E, 0x01, pressed); break;
      case 'D': keyboard.sendKeyWithModifiers(0x20, 0x01, pressed); break;
      case 'E': keyboard.sendKeyWithModifiers(0x12, 0x01, pressed); break;
      case 'F': keyboard.sendKeyWithModifiers(0x21, 0x01, pressed); break;
      case 'G': keyboard.sendKeyWithModifiers(0x22, 0x01, pressed); break;
      case 'H': keyboard.sendKeyWithModifiers(0x23, 0x01, pressed); break;
      case 'I': keyboard.sendKeyWithModifiers(0x17, 0x01, pressed); break;
      case 'J': keyboard.sendKeyWithModifiers(0x24, 0x01, pressed); break;
      case 'K': keyboard.sendKeyWithModifiers(0x25, 0x01, pressed); break;
      case 'L': keyboard.sendKeyWithModifiers(0x26, 0x01, pressed); break;
      case 'M': keyboard.sendKeyWithModifiers(0x32, 0x01, pressed); break;
      case 'N': keyboard.sendKeyWithModifiers(0x31, 0x01, pressed); break;
      case 'O': keyboard.sendKeyWithModifiers(0x18, 0x01, pressed); break;
      case 'P': keyboard.sendKeyWithModifiers(0x19, 0x01, pressed); break;
      case 'Q': keyboard.sendKeyWithModifiers(0x10, 0x01, pressed); break;
      case 'R': keyboard.sendKeyWithModifiers(0x13, 0x01, pressed); break;
      case 'S': keyboard.sendKeyWithModifiers(0x1F, 0x01, pressed); break;
      case 'T': keyboard.sendKeyWithModifiers(0x14, 0x01, pressed); break;
      case 'U': keyboard.sendKeyWithModifiers(0x16, 0x01, pressed); break;
      case 'V': keyboard.sendKeyWithModifiers(0x2F, 0x01, pressed); break;
      case 'W': keyboard.sendKeyWithModifiers(0x11, 0x01, pressed); break;
      case 'X': keyboard.sendKeyWithModifiers(0x2D, 0x01, pressed); break;
      case 'Y': keyboard.sendKeyWithModifiers(0x15, 0x01, pressed); break;
      case 'Z': keyboard.sendKeyWithModifiers(0x2C, 0x01, pressed); break;
      case 'a': keyboard.sendKeyWithModifiers(0x1E, 0, pressed); break;
      case 'b': keyboard.sendKeyWithModifiers(0x30, 0, pressed); break;
      case 'c': keyboard.sendKeyWithModifiers(0x2E, 0, pressed); break;
      case 'd': keyboard.sendKeyWithModifiers(0x20, 0, pressed); break;
      case 'e': keyboard.sendKeyWithModifiers(0x12, 0, pressed); break;
      case 'f': keyboard.sendKeyWithModifiers(0x21, 0, pressed); break;
      case 'g': keyboard.sendKeyWithModifiers(0x22, 0, pressed); break;
      case 'h': keyboard.sendKeyWithModifiers(0x23, 0, pressed); break;
      case 'i': keyboard.sendKeyWithModifiers(0x17, 0, pressed); break;
      case 'j': keyboard.sendKeyWithModifiers(0x24, 0, pressed); break;
      case 'k': keyboard.sendKeyWithModifiers(0x25, 0, pressed); break;
      case 'l': keyboard.sendKeyWithModifiers(0x26, 0, pressed); break;
      case 'm': keyboard.sendKeyWithModifiers(0x32, 0, pressed); break;
      case 'n': keyboard.sendKeyWithModifiers(0x31, 0, pressed); break;
      case 'o': keyboard.sendKeyWithModifiers(0x18, 0, pressed); break;
      case 'p': keyboard.sendKeyWithModifiers(0x19, 0, pressed); break;
      case 'q': keyboard.sendKeyWithModifiers(0x10, 0, pressed); break;
      case 'r': keyboard.sendKeyWithModifiers(0x13, 0, pressed); break;
      case 's': keyboard.sendKeyWithModifiers(0x1F, 0, pressed); break;
      case 't': keyboard.sendKeyWithModifiers(0x14, 0, pressed); break;
      case 'u': keyboard.sendKeyWithModifiers(0x16, 0, pressed); break;
      case 'v': keyboard.sendKeyWithModifiers(0x2F, 0, pressed); break;
      case 'w': keyboard.sendKeyWithModifiers(0x11, 0, pressed); break;
      case 'x': keyboard.sendKeyWithModifiers(0x2D, 0, pressed); break;
      case 'y': keyboard.sendKeyWithModifiers(0x15, 0, pressed); break;
      case 'z': keyboard.sendKeyWithModifiers(0x2C, 0, pressed); break;
      // '§' uses key value 0x29 with 0; '½' on the same key is sent with 0x01 from
      // sendShiftedKeyChar.
      case '§': keyboard.sendKeyWithModifiers(0x29, 0, pressed); break;
      // '¨' on key value 0x1B also yields '^' with 0x01 and '~' with 0x20 in the shifted table.
      case '¨': keyboard.sendKeyWithModifiers(0x1B, 0, pressed); break;
      case '´': keyboard.sendKeyWithModifiers(0x0D, 0, pressed); break;
      // The three accented lowercase letters follow the ASCII rule. Their capitals 'Ä', 'Å' and
      // 'Ö' are in sendShiftedKeyChar with the same key values 0x28, 0x1A and 0x27 and modifier
      // 0x01.
      case 'ä': keyboard.sendKeyWithModifiers(0x28, 0, pressed); break;
      case 'å': keyboard.sendKeyWithModifiers(0x1A, 0, pressed); break;
      case 'ö': keyboard.sendKeyWithModifiers(0x27, 0, pressed); break;
      // An unmatched character produces no key event, so callers can test the result before any
      // traffic is sent.
      default:  retval = false; break;
    }

    // An RdplibException or InterruptedException from sendKeyWithModifiers propagates instead of
    // reaching this return.
    return retval;
  }

  /**
   * Table for characters needing a modifier. Unlike the first table, it uses three modifier
   * values: 0x01, 0x02 and 0x20.
   */
  @Override
  public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    boolean retval = true;

    switch (unicodeChar)
    {
      // control characters, sent with modifier 0x02
      case 0x1B: keyboard.sendKeyWithModifiers(0x1A, 0x02, pressed); break;
      // These two entries are the only ones in the class that use modifier 0x02. Code 0x1B goes to
      // key value 0x1A, the 'å' key, and 0x1D goes to 0x1B, the '¨' key.
      case 0x1D: keyboard.sendKeyWithModifiers(0x1B, 0x02, pressed); break;
      // Space is in both tables. sendKeyChar sends key value 0x39 with 0, and this entry sends it
      // with 0x01.
      case ' ': keyboard.sendKeyWithModifiers(0x39, 0x01, pressed); break;
      case '!': keyboard.sendKeyWithModifiers(0x02, 0x01, pressed); break;
      case '"': keyboard.sendKeyWithModifiers(0x03, 0x01, pressed); break;
      case '#': keyboard.sendKeyWithModifiers(0x04, 0x01, pressed); break;
      // Key value 0x05 gives '4' with modifier 0, '$' here with 0x20, and '¤' with 0x01.
      case '$': keyboard.sendKeyWithModifiers(0x05, 0x20, pressed); break;
      case '%': keyboard.sendKeyWithModifiers(0x06, 0x01, pressed); break;
      case '&': keyboard.sendKeyWithModifiers(0x07, 0x01, pressed); break;
      case '(': keyboard.sendKeyWithModifiers(0x09, 0x01, pressed); break;
      case ')': keyboard.sendKeyWithModifiers(0x0A, 0x01, pressed); break;
      case '*': keyboard.sendKeyWithModifiers(0x2B, 0x01, pressed); break;
      // ',' is also in sendKeyChar as key value 0x33 with 0. This entry sends key value 0x53 with
      // 0x01 instead.
      case ',': keyboard.sendKeyWithModifiers(0x53, 0x01, pressed); break;
      case '/': keyboard.sendKeyWithModifiers(0x08, 0x01, pressed); break;
      case ':': keyboard.sendKeyWithModifiers(0x34, 0x01, pressed); break;
      case ';': keyboard.sendKeyWithModifiers(0x33, 0x01, pressed); break;
      case '=': keyboard.sendKeyWithModifiers(0x0B, 0x01, pressed); break;
      case '>': keyboard.sendKeyWithModifiers(0x56, 0x01, pressed); break;
      case '?': keyboard.sendKeyWithModifiers(0x0C, 0x01, pressed); break;
      // '@' uses key value 0x03 with 0x20, the key that gives '2' with 0 and '"' with 0x01.
      case '@': keyboard.sendKeyWithModifiers(0x03, 0x20, pressed); break;
      case '[': keyboard.sendKeyWithModifiers(0x09, 0x20, pressed); break;
      case '\\': keyboard.sendKeyWithModifiers(0x0C, 0x20, pressed); break;
      case ']': keyboard.sendKeyWithModifiers(0x0A, 0x20, pressed); break;
      case '^': keyboard.sendKeyWithModifiers(0x1B, 0x01, pressed); break;
      case '_': keyboard.sendKeyWithModifiers(0x35, 0x01, pressed); break;
      case '`': keyboard.sendKeyWithModifiers(0x0D, 0x01, pressed); break;
      // The brackets use 0x20 on consecutive key values: '{' on 0x08, '[' on 0x09, ']' on 0x0A and
      // '}' on 0x0B.
      case '{': keyboard.sendKeyWithModifiers(0x08, 0x20, pressed); break;
      case '|': keyboard.sendKeyWithModifiers(0x56, 0x20, pressed); break;
      case '}': keyboard.sendKeyWithModifiers(0x0B, 0x20, pressed); break;
      case '~': keyboard.sendKeyWithModifiers(0x1B, 0x20, pressed); break;
      case '£': keyboard.sendKeyWithModifiers(0x04, 0x20, pressed); break;
      case '¤': keyboard.sendKeyWithModifiers(0x05, 0x01, pressed); break;
      case 'µ': keyboard.sendKeyWithModifiers(0x32, 0x20, pressed); break;
      case '½': keyboard.sendKeyWithModifiers(0x29, 0x01, pressed); break;
      // The accented capitals mirror their lowercase entries in sendKeyChar, adding 0x01.
      case 'Ä': keyboard.sendKeyWithModifiers(0x28, 0x01, pressed); break;
      case 'Å': keyboard.sendKeyWithModifiers(0x1A, 0x01, pressed); break;
      case 'Ö': keyboard.sendKeyWithModifiers(0x27, 0x01, pressed); break;
      // '€' uses key value 0x06 with 0x20, the key shared with '5' (modifier 0) and '%' (0x01).
      case '€': keyboard.sendKeyWithModifiers(0x06, 0x20, pressed); break;
      // Unmatched code points send nothing and return false.
      default:  retval = false; break;
    }

    // Reached only after a successful send or the default branch, since exceptions from the
    // keyboard call propagate.
    return retval;
  }
}
