/*
 * Turns Unicode characters into a key value plus a modifier value for the layout that reports
 * itself as "Dutch", and passes each pair to RdpKeyboard.sendKeyWithModifiers. The work is split
 * over two switch tables. sendKeyChar holds the characters sent with modifier 0, plus the capitals
 * A to Z sent with 0x01. sendShiftedKeyChar holds the other characters, each with modifier 0x01 or
 * 0x20. Both methods forward the pressed flag unchanged. When a character is missing from their
 * table, they send nothing and return false. The class declares no fields, so results depend only
 * on the arguments.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * All four members are final overrides of KeyboardLayout methods, and the class itself is final,
 * so these tables are the whole Dutch mapping.
 */
public final class DutchLayout extends KeyboardLayout
{
  /**
   * Returns the constant 1043. It is not derived from the tables, so changing a mapping never
   * changes the id.
   */
  @Override
  public final int getLayoutId()
  {
    return 1043;
  }

  /**
   * Returns a fixed display string that the key tables never read.
   */
  @Override
  public final String getLayoutName()
  {
    return "Dutch";
  }

  /**
   * Looks up one code point in the first table and sends exactly one key event for it. Because
   * pressed is forwarded as given, the same entry serves both the down call and the up call for a
   * character.
   */
  @Override
  public final boolean sendKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    // Starts true so each matching case needs only its send and break. Only the default branch
    // clears it.
    boolean retval = true;

    // The int is compared against char literals, so any negative value or any value outside the
    // listed cases reaches default and returns false.
    switch (unicodeChar)
    {
      case ' ': keyboard.sendKeyWithModifiers(0x39, 0, pressed); break;
      case '*': keyboard.sendKeyWithModifiers(0x1B, 0, pressed); break;
      case '+': keyboard.sendKeyWithModifiers(0x27, 0, pressed); break;
      case ',': keyboard.sendKeyWithModifiers(0x33, 0, pressed); break;
      case '-': keyboard.sendKeyWithModifiers(0x35, 0, pressed); break;
      case '.': keyboard.sendKeyWithModifiers(0x34, 0, pressed); break;
      case '/': keyboard.sendKeyWithModifiers(0xC, 0, pressed); break;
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
      case '<': keyboard.sendKeyWithModifiers(0x2B, 0, pressed); break;
      // '@' is on key value 0x29 with no modifier. In sendShiftedKeyChar the same key sends '§'
      // with 0x01 and '¬' with 0x20.
      case '@': keyboard.sendKeyWithModifiers(0x29, 0, pressed); break;
      // A capital reuses its lowercase letter's key value and adds modifier 0x01. For example, 'A'
      // sends 0x1E with 0x01, while 'a' further down sends 0x1E with 0.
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
      // ']' uses key value 0x56 with modifier 0. The shifted table sends '[' on the same key with
      // 0x01 and '¦' with 0x20.
      case ']': keyboard.sendKeyWithModifiers(0x56, 0, pressed); break;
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
      // '¨' shares key value 0x1A with '^', which sendShiftedKeyChar sends with 0x01.
      case '¨': keyboard.sendKeyWithModifiers(0x1A, 0, pressed); break;
      // '°' is on key value 0x0D. The same key gives '~' with 0x01 and '¸' with 0x20 in
      // sendShiftedKeyChar.
      case '°': keyboard.sendKeyWithModifiers(0x0D, 0, pressed); break;
      // '´' and '`' share key value 0x28; the shifted table sends '`' with 0x01.
      case '´': keyboard.sendKeyWithModifiers(0x28, 0, pressed); break;
      // An unmatched character produces no call to the keyboard, so a false result leaves no
      // half-sent key behind.
      default:  retval = false; break;
    }

    // Reached only if sendKeyWithModifiers did not throw. An RdplibException or
    // InterruptedException from that call leaves the method before this return.
    return retval;
  }

  /**
   * Second table, for characters that need modifier 0x01 or 0x20. Its key values overlap the first
   * table's, and the modifier alone picks the character.
   */
  @Override
  public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int unicodeChar, boolean pressed)
    throws RdplibException, InterruptedException
  {
    boolean retval = true;

    switch (unicodeChar)
    {
      // The digit-row keys give punctuation with 0x01. For example, key value 0x02 sends '1' from
      // sendKeyChar, '!' here, and '¹' with 0x20.
      case '!': keyboard.sendKeyWithModifiers(0x02, 0x01, pressed); break;
      case '"': keyboard.sendKeyWithModifiers(0x03, 0x01, pressed); break;
      case '#': keyboard.sendKeyWithModifiers(0x04, 0x01, pressed); break;
      case '$': keyboard.sendKeyWithModifiers(0x05, 0x01, pressed); break;
      case '%': keyboard.sendKeyWithModifiers(0x06, 0x01, pressed); break;
      case '&': keyboard.sendKeyWithModifiers(0x07, 0x01, pressed); break;
      // The apostrophe sits on key value 0x0B, the same key that gives '0' with modifier 0.
      case '\'': keyboard.sendKeyWithModifiers(0x0B, 0x01, pressed); break;
      case '(': keyboard.sendKeyWithModifiers(0x09, 0x01, pressed); break;
      case ')': keyboard.sendKeyWithModifiers(0x0A, 0x01, pressed); break;
      case ':': keyboard.sendKeyWithModifiers(0x34, 0x01, pressed); break;
      case ';': keyboard.sendKeyWithModifiers(0x33, 0x01, pressed); break;
      case '=': keyboard.sendKeyWithModifiers(0x35, 0x01, pressed); break;
      case '>': keyboard.sendKeyWithModifiers(0x2B, 0x01, pressed); break;
      case '?': keyboard.sendKeyWithModifiers(0x0C, 0x01, pressed); break;
      case '[': keyboard.sendKeyWithModifiers(0x56, 0x01, pressed); break;
      // One key value can carry three characters: 0x0C sends '/' with 0 from sendKeyChar, '?' with
      // 0x01 above, and '\\' with 0x20 here.
      case '\\': keyboard.sendKeyWithModifiers(0x0C, 0x20, pressed); break;
      case '^': keyboard.sendKeyWithModifiers(0x1A, 0x01, pressed); break;
      case '_': keyboard.sendKeyWithModifiers(0x08, 0x01, pressed); break;
      case '`': keyboard.sendKeyWithModifiers(0x28, 0x01, pressed); break;
      // '{' and '}' use 0x20 on key values 0x09 and 0x0A, the keys that give '(' and ')' with
      // 0x01.
      case '{': keyboard.sendKeyWithModifiers(0x09, 0x20, pressed); break;
      case '|': keyboard.sendKeyWithModifiers(0x1B, 0x01, pressed); break;
      case '}': keyboard.sendKeyWithModifiers(0x0A, 0x20, pressed); break;
      case '~': keyboard.sendKeyWithModifiers(0x0D, 0x01, pressed); break;
      case '¢': keyboard.sendKeyWithModifiers(0x2E, 0x20, pressed); break;
      case '£': keyboard.sendKeyWithModifiers(0x08, 0x20, pressed); break;
      case '¦': keyboard.sendKeyWithModifiers(0x56, 0x20, pressed); break;
      case '§': keyboard.sendKeyWithModifiers(0x29, 0x01, pressed); break;
      case '«': keyboard.sendKeyWithModifiers(0x2C, 0x20, pressed); break;
      case '¬': keyboard.sendKeyWithModifiers(0x29, 0x20, pressed); break;
      case '±': keyboard.sendKeyWithModifiers(0x27, 0x01, pressed); break;
      // The 0x20 entries on keys 0x02 to 0x07 give '¹', '²', '³', '¼', '½' and '¾'. Those keys
      // produce '1' to '6' with modifier 0.
      case '²': keyboard.sendKeyWithModifiers(0x03, 0x20, pressed); break;
      case '³': keyboard.sendKeyWithModifiers(0x04, 0x20, pressed); break;
      case 'µ': keyboard.sendKeyWithModifiers(0x32, 0x20, pressed); break;
      case '¶': keyboard.sendKeyWithModifiers(0x13, 0x20, pressed); break;
      case '·': keyboard.sendKeyWithModifiers(0x34, 0x20, pressed); break;
      case '¸': keyboard.sendKeyWithModifiers(0x0D, 0x20, pressed); break;
      case '¹': keyboard.sendKeyWithModifiers(0x02, 0x20, pressed); break;
      case '»': keyboard.sendKeyWithModifiers(0x2D, 0x20, pressed); break;
      case '¼': keyboard.sendKeyWithModifiers(0x05, 0x20, pressed); break;
      case '½': keyboard.sendKeyWithModifiers(0x06, 0x20, pressed); break;
      case '¾': keyboard.sendKeyWithModifiers(0x07, 0x20, pressed); break;
      case 'ß': keyboard.sendKeyWithModifiers(0x1F, 0x20, pressed); break;
      // '€' uses key value 0x12 with 0x20, the key that sendKeyChar uses for 'e' and 'E'.
      case '€': keyboard.sendKeyWithModifiers(0x12, 0x20, pressed); break;
      // As in sendKeyChar, an unmatched character sends nothing and returns false.
      default:  retval = false; break;
    }

    // Any exception from the keyboard call leaves the method before this line.
    return retval;
  }
}
