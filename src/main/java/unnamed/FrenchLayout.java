/*
 * Translates Unicode characters into key value and modifier pairs for the layout named "French",
 * and passes each pair to RdpKeyboard.sendKeyWithModifiers with the caller's pressed flag.
 * sendKeyChar holds everything sent with modifier 0 and the capitals A to Z with 0x01.
 * sendShiftedKeyChar holds the digits and other characters needing 0x01 or 0x20. The digits are
 * reachable only through sendShiftedKeyChar; sendKeyChar returns false for them. A code point
 * missing from the table that is asked returns false and sends nothing.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Final class with final overrides, so these two switches are the complete French mapping.
 */
public final class FrenchLayout extends KeyboardLayout
{
  /**
   * Returns the constant 1036, which is unrelated to the table contents.
   */
  @Override
  public final int getLayoutId()
  {
    return 1036;
  }

  /**
   * Fixed display name that the mapping methods never consult.
   */
  @Override
  public final String getLayoutName()
  {
    return "French";
  }

  /**
   * Looks up one code point and sends a single key event for it. The key values for the digit row
   * carry symbols and accented letters here rather than digits.
   */
  @Override
  public final boolean sendKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    // Cleared only by default, so each listed case returns true once its send returns.
    boolean retval = true;

    // Matching is on the int value, so code points not listed, including negatives, reach default.
    switch (unicodeChar)
    {
      case ' ': keyboard.sendKeyWithModifiers(0x39, 0, pressed); break;
      case '!': keyboard.sendKeyWithModifiers(0x35, 0, pressed); break;
      case '"': keyboard.sendKeyWithModifiers(0x4, 0, pressed); break;
      case '$': keyboard.sendKeyWithModifiers(0x1B, 0, pressed); break;
      // The digit-row key values give non-digits with modifier 0. For example, 0x02 sends '&',
      // 0x03 'é', 0x04 '"', 0x05 '\'', 0x06 '(' and 0x07 '-'. The digits on those keys are in
      // sendShiftedKeyChar with 0x01.
      case '&': keyboard.sendKeyWithModifiers(0x2, 0, pressed); break;
      case '\'': keyboard.sendKeyWithModifiers(0x5, 0, pressed); break;
      case '(': keyboard.sendKeyWithModifiers(0x6, 0, pressed); break;
      case ')': keyboard.sendKeyWithModifiers(0xC, 0, pressed); break;
      case '*': keyboard.sendKeyWithModifiers(0x2B, 0, pressed); break;
      case ',': keyboard.sendKeyWithModifiers(0x32, 0, pressed); break;
      case '-': keyboard.sendKeyWithModifiers(0x7, 0, pressed); break;
      case ':': keyboard.sendKeyWithModifiers(0x34, 0, pressed); break;
      case ';': keyboard.sendKeyWithModifiers(0x33, 0, pressed); break;
      case '<': keyboard.sendKeyWithModifiers(0x56, 0, pressed); break;
      case '=': keyboard.sendKeyWithModifiers(0xD, 0, pressed); break;
      // Some letter keys differ from the Dutch and Finnish classes: 'A' sends 0x10 and 'Q' 0x1E,
      // 'W' 0x2C and 'Z' 0x11, and 'M' 0x27, each with 0x01 for the capital.
      case 'A': keyboard.sendKeyWithModifiers(0x10, 0x01, pressed); break;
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
      case 'M': keyboard.sendKeyWithModifiers(0x27, 0x01, pressed); break;
      case 'N': keyboard.sendKeyWithModifiers(0x31, 0x01, pressed); break;
      case 'O': keyboard.sendKeyWithModifiers(0x18, 0x01, pressed); break;
      case 'P': keyboard.sendKeyWithModifiers(0x19, 0x01, pressed); break;
      case 'Q': keyboard.sendKeyWithModifiers(0x1E, 0x01, pressed); break;
      case 'R': keyboard.sendKeyWithModifiers(0x13, 0x01, pressed); break;
      case 'S': keyboard.sendKeyWithModifiers(0x1F, 0x01, pressed); break;
      case 'T': keyboard.sendKeyWithModifiers(0x14, 0x01, pressed); break;
      case 'U': keyboard.sendKeyWithModifiers(0x16, 0x01, pressed); break;
      case 'V': keyboard.sendKeyWithModifiers(0x2F, 0x01, pressed); break;
      case 'W': keyboard.sendKeyWithModifiers(0x2C, 0x01, pressed); break;
      case 'X': keyboard.sendKeyWithModifiers(0x2D, 0x01, pressed); break;
      case 'Y': keyboard.sendKeyWithModifiers(0x15, 0x01, pressed); break;
      case 'Z': keyboard.sendKeyWithModifiers(0x11, 0x01, pressed); break;
      // '^' is in both tables. Here it is key value 0x1A with 0; sendShiftedKeyChar sends key
      // value 0x0A with 0x20.
      case '^': keyboard.sendKeyWithModifiers(0x1A, 0, pressed); break;
      case '_': keyboard.sendKeyWithModifiers(0x9, 0, pressed); break;
      case 'a': keyboard.sendKeyWithModifiers(0x10, 0, pressed); break;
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
      case 'm': keyboard.sendKeyWithModifiers(0x27, 0, pressed); break;
      case 'n': keyboard.sendKeyWithModifiers(0x31, 0, pressed); break;
      case 'o': keyboard.sendKeyWithModifiers(0x18, 0, pressed); break;
      case 'p': keyboard.sendKeyWithModifiers(0x19, 0, pressed); break;
      case 'q': keyboard.sendKeyWithModifiers(0x1E, 0, pressed); break;
      case 'r': keyboard.sendKeyWithModifiers(0x13, 0, pressed); break;
      case 's': keyboard.sendKeyWithModifiers(0x1F, 0, pressed); break;
      case 't': keyboard.sendKeyWithModifiers(0x14, 0, pressed); break;
      case 'u': keyboard.sendKeyWithModifiers(0x16, 0, pressed); break;
      case 'v': keyboard.sendKeyWithModifiers(0x2F, 0, pressed); break;
      case 'w': keyboard.sendKeyWithModifiers(0x2C, 0, pressed); break;
      case 'x': keyboard.sendKeyWithModifiers(0x2D, 0, pressed); break;
      case 'y': keyboard.sendKeyWithModifiers(0x15, 0, pressed); break;
      case 'z': keyboard.sendKeyWithModifiers(0x11, 0, pressed); break;
      case '²': keyboard.sendKeyWithModifiers(0x29, 0, pressed); break;
      // The accented letters share key values with digits: 'à' uses 0x0B, which sends '0' with
      // 0x01 and '@' with 0x20.
      case 'à': keyboard.sendKeyWithModifiers(0xB, 0, pressed); break;
      case 'ç': keyboard.sendKeyWithModifiers(0xA, 0, pressed); break;
      case 'è': keyboard.sendKeyWithModifiers(0x8, 0, pressed); break;
      case 'é': keyboard.sendKeyWithModifiers(0x3, 0, pressed); break;
      case 'ù': keyboard.sendKeyWithModifiers(0x28, 0, pressed); break;
      // An unmatched code point sends no event and yields false.
      default:  retval = false; break;
    }

    // Exceptions from sendKeyWithModifiers propagate instead of reaching this return.
    return retval;
  }

  /**
   * Table for characters needing modifier 0x01 or 0x20. It contains the digits and the bracket
   * characters.
   */
  @Override
  public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    boolean retval = true;

    switch (unicodeChar)
    {
      // '#' uses key value 0x04 with 0x20, the key that gives '"' with 0 and '3' with 0x01.
      case '#': keyboard.sendKeyWithModifiers(0x04, 0x20, pressed); break;
      case '%': keyboard.sendKeyWithModifiers(0x28, 0x01, pressed); break;
      case '+': keyboard.sendKeyWithModifiers(0xD, 0x01, pressed); break;
      case '.': keyboard.sendKeyWithModifiers(0x33, 0x01, pressed); break;
      case '/': keyboard.sendKeyWithModifiers(0x34, 0x01, pressed); break;
      // Each digit uses its digit-row key value with 0x01. For example, '1' sends key value 0x2
      // with 0x01, while the same key with 0 is '&' in sendKeyChar.
      case '0': keyboard.sendKeyWithModifiers(0xB, 0x01, pressed); break;
      case '1': keyboard.sendKeyWithModifiers(0x2, 0x01, pressed); break;
      case '2': keyboard.sendKeyWithModifiers(0x3, 0x01, pressed); break;
      case '3': keyboard.sendKeyWithModifiers(0x4, 0x01, pressed); break;
      case '4': keyboard.sendKeyWithModifiers(0x5, 0x01, pressed); break;
      case '5': keyboard.sendKeyWithModifiers(0x6, 0x01, pressed); break;
      case '6': keyboard.sendKeyWithModifiers(0x7, 0x01, pressed); break;
      case '7': keyboard.sendKeyWithModifiers(0x8, 0x01, pressed); break;
      case '8': keyboard.sendKeyWithModifiers(0x9, 0x01, pressed); break;
      case '9': keyboard.sendKeyWithModifiers(0xA, 0x01, pressed); break;
      case '>': keyboard.sendKeyWithModifiers(0x56, 0x01, pressed); break;
      case '?': keyboard.sendKeyWithModifiers(0x32, 0x01, pressed); break;
      // The 0x20 entries spread over the digit-row key values: '~' on 0x3, '#' on 0x4, '{' on 0x5,
      // '[' on 0x6, '|' on 0x7, '`' on 0x8, '\\' on 0x9, '^' on 0xA, '@' on 0xB, ']' on 0xC and
      // '}' on 0xD.
      case '@': keyboard.sendKeyWithModifiers(0xB, 0x20, pressed); break;
      case '[': keyboard.sendKeyWithModifiers(0x6, 0x20, pressed); break;
      case '\\': keyboard.sendKeyWithModifiers(0x9, 0x20, pressed); break;
      case ']': keyboard.sendKeyWithModifiers(0xC, 0x20, pressed); break;
      case '^': keyboard.sendKeyWithModifiers(0xA, 0x20, pressed); break;
      case '`': keyboard.sendKeyWithModifiers(0x8, 0x20, pressed); break;
      case '{': keyboard.sendKeyWithModifiers(0x5, 0x20, pressed); break;
      case '|': keyboard.sendKeyWithModifiers(0x7, 0x20, pressed); break;
      case '}': keyboard.sendKeyWithModifiers(0xD, 0x20, pressed); break;
      case '~': keyboard.sendKeyWithModifiers(0x3, 0x20, pressed); break;
      // Key value 0x1B carries three characters: '$' with 0 from sendKeyChar, '£' with 0x01 here,
      // and '¤' with 0x20.
      case '£': keyboard.sendKeyWithModifiers(0x1B, 0x01, pressed); break;
      case '¤': keyboard.sendKeyWithModifiers(0x1B, 0x20, pressed); break;
      case '§': keyboard.sendKeyWithModifiers(0x35, 0x01, pressed); break;
      case '¨': keyboard.sendKeyWithModifiers(0x1A, 0x01, pressed); break;
      case '°': keyboard.sendKeyWithModifiers(0xC, 0x01, pressed); break;
      case 'µ': keyboard.sendKeyWithModifiers(0x2B, 0x01, pressed); break;
      // '€' uses key value 0x12 with 0x20, the key shared with 'e'.
      case '€': keyboard.sendKeyWithModifiers(0x12, 0x20, pressed); break;
      // Unmatched code points send nothing and return false.
      default:  retval = false; break;
    }

    // Returned only after a completed send or the default branch.
    return retval;
  }
}
