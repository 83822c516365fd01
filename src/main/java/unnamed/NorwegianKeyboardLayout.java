/*
 * Maps Unicode code points to key events for the layout reported with id 1044. sendKeyChar and
 * sendShiftedKeyChar are two separate switch tables. Each listed character becomes one
 * keyboard.sendKeyWithModifiers call carrying a scancode, a modifier value and the caller's down
 * flag, and the method then returns true. A character a table does not list sends nothing and
 * returns false. The class has no fields, so one instance can serve any number of keyboards.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class NorwegianKeyboardLayout extends KeyboardLayout
{
    /**
     * Constant returned on every call; nothing in the key tables reads it.
     */
    @Override
	public final int getLayoutId()
    {
        return 1044;
    }

    /**
     * Display name only; no method in this class reads it.
     */
    @Override
	public final String getLayoutName()
    {
        return "Norwegian";
    }

    /**
     * Looks c up as an exact code point with no case folding, so 'A' (0x0041) and 'a' (0x0061) are
     * separate entries. A hit sends exactly one event with down passed through unchanged, so
     * releasing the key takes a second call with down false.
     */
    @Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	// Starts true so each matching case only has to send; only the default branch clears it.
    	boolean ret = true;
        switch (c) 
        {
	        // Keys outside the letter and digit rows, all sent with modifier value 0: '|' on
	        // scancode 0x29 and '<' on 0x56.
	        case 0x007C: keyboard.sendKeyWithModifiers(0x29, 0, down); break;
	        case 0x003C: keyboard.sendKeyWithModifiers(0x56, 0, down); break;
	
	        // Sent as a single key event; no second key is sent after it. Scancode 0x1B also
	        // carries '^' and '~' in sendShiftedKeyChar, with values 1 and 32.
	        case 0x00A8: keyboard.sendKeyWithModifiers(0x1B, 0, down); break;
	
	        // The letters å, æ and ø appear here only in lower case. Their capitals (0x00C5,
	        // 0x00C6, 0x00D8) are in sendShiftedKeyChar, on the same scancodes 0x1A, 0x28 and 0x27
	        // with value 1.
	        case 0x00E5: keyboard.sendKeyWithModifiers(0x1A, 0, down); break;
	        case 0x00E6: keyboard.sendKeyWithModifiers(0x28, 0, down); break;
	        case 0x00F8: keyboard.sendKeyWithModifiers(0x27, 0, down); break;
	
	        // Letters come in pairs on one scancode: the uppercase code point uses modifier value
	        // 1 and the lowercase one uses 0. Example: 'Q' (0x0051) sends scancode 0x10 with 1,
	        // and 'q' (0x0071) sends 0x10 with 0.
	        case 0x0041: keyboard.sendKeyWithModifiers(0x1E, 1, down); break;
	        case 0x0061: keyboard.sendKeyWithModifiers(0x1E, 0, down); break;
	        case 0x0042: keyboard.sendKeyWithModifiers(0x30, 1, down); break;
	        case 0x0062: keyboard.sendKeyWithModifiers(0x30, 0, down); break;
	        case 0x0043: keyboard.sendKeyWithModifiers(0x2E, 1, down); break;
	        case 0x0063: keyboard.sendKeyWithModifiers(0x2E, 0, down); break;
	        case 0x0044: keyboard.sendKeyWithModifiers(0x20, 1, down); break;
	        case 0x0064: keyboard.sendKeyWithModifiers(0x20, 0, down); break;
	        case 0x0045: keyboard.sendKeyWithModifiers(0x12, 1, down); break;
	        case 0x0065: keyboard.sendKeyWithModifiers(0x12, 0, down); break;
	        case 0x0046: keyboard.sendKeyWithModifiers(0x21, 1, down); break;
	        case 0x0066: keyboard.sendKeyWithModifiers(0x21, 0, down); break;
	        case 0x0047: keyboard.sendKeyWithModifiers(0x22, 1, down); break;
	        case 0x0067: keyboard.sendKeyWithModifiers(0x22, 0, down); break;
	        case 0x0048: keyboard.sendKeyWithModifiers(0x23, 1, down); break;
	        case 0x0068: keyboard.sendKeyWithModifiers(0x23, 0, down); break;
	        case 0x0049: keyboard.sendKeyWithModifiers(0x17, 1, down); break;
	        case 0x0069: keyboard.sendKeyWithModifiers(0x17, 0, down); break;
	        case 0x004A: keyboard.sendKeyWithModifiers(0x24, 1, down); break;
	        case 0x006A: keyboard.sendKeyWithModifiers(0x24, 0, down); break;
	        case 0x004B: keyboard.sendKeyWithModifiers(0x25, 1, down); break;
	        case 0x006B: keyboard.sendKeyWithModifiers(0x25, 0, down); break;
	        case 0x004C: keyboard.sendKeyWithModifiers(0x26, 1, down); break;
	        case 0x006C: keyboard.sendKeyWithModifiers(0x26, 0, down); break;
	        case 0x004D: keyboard.sendKeyWithModifiers(0x32, 1, down); break;
	        case 0x006D: keyboard.sendKeyWithModifiers(0x32, 0, down); break;
	        case 0x004E: keyboard.sendKeyWithModifiers(0x31, 1, down); break;
	        case 0x006E: keyboard.sendKeyWithModifiers(0x31, 0, down); break;
	        case 0x004F: keyboard.sendKeyWithModifiers(0x18, 1, down); break;
	        case 0x006F: keyboard.sendKeyWithModifiers(0x18, 0, down); break;
	        case 0x0050: keyboard.sendKeyWithModifiers(0x19, 1, down); break;
	        case 0x0070: keyboard.sendKeyWithModifiers(0x19, 0, down); break;
	        case 0x0051: keyboard.sendKeyWithModifiers(0x10, 1, down); break;
	        case 0x0071: keyboard.sendKeyWithModifiers(0x10, 0, down); break;
	        case 0x0052: keyboard.sendKeyWithModifiers(0x13, 1, down); break;
	        case 0x0072: keyboard.sendKeyWithModifiers(0x13, 0, down); break;
	        case 0x0053: keyboard.sendKeyWithModifiers(0x1F, 1, down); break;
	        case 0x0073: keyboard.sendKeyWithModifiers(0x1F, 0, down); break;
	        case 0x0054: keyboard.sendKeyWithModifiers(0x14, 1, down); break;
	        case 0x0074: keyboard.sendKeyWithModifiers(0x14, 0, down); break;
	        case 0x0055: keyboard.sendKeyWithModifiers(0x16, 1, down); break;
	        case 0x0075: keyboard.sendKeyWithModifiers(0x16, 0, down); break;
	        case 0x0056: keyboard.sendKeyWithModifiers(0x2F, 1, down); break;
	        case 0x0076: keyboard.sendKeyWithModifiers(0x2F, 0, down); break;
	        case 0x0057: keyboard.sendKeyWithModifiers(0x11, 1, down); break;
	        case 0x0077: keyboard.sendKeyWithModifiers(0x11, 0, down); break;
	        case 0x0058: keyboard.sendKeyWithModifiers(0x2D, 1, down); break;
	        case 0x0078: keyboard.sendKeyWithModifiers(0x2D, 0, down); break;
	        case 0x0059: keyboard.sendKeyWithModifiers(0x15, 1, down); break;
	        case 0x0079: keyboard.sendKeyWithModifiers(0x15, 0, down); break;
	        case 0x005A: keyboard.sendKeyWithModifiers(0x2C, 1, down); break;
	        case 0x007A: keyboard.sendKeyWithModifiers(0x2C, 0, down); break;
	
	        // Punctuation sent with value 0. Scancode 0x0D, used here for '\', also carries '`'
	        // and '´' in sendShiftedKeyChar, with values 1 and 32.
	        case 0x005c: keyboard.sendKeyWithModifiers(0x0D, 0, down); break;
	        // Space is listed here with value 0 and again in sendShiftedKeyChar with value 1, so
	        // which event is sent depends on which method the caller uses.
	        case 0x0020: keyboard.sendKeyWithModifiers(0x39, 0, down); break;
	        case 0x0027: keyboard.sendKeyWithModifiers(0x2B, 0, down); break;
	        case 0x002c: keyboard.sendKeyWithModifiers(0x33, 0, down); break;
	        case 0x002d: keyboard.sendKeyWithModifiers(0x35, 0, down); break;
	        case 0x002e: keyboard.sendKeyWithModifiers(0x34, 0, down); break;
	        case 0x002b: keyboard.sendKeyWithModifiers(0x0C, 0, down); break;
	
	        // Digits map one by one: '1' to '9' go to scancodes 0x02 to 0x0A and '0' goes to 0x0B,
	        // all with value 0.
	        case 0x0030: keyboard.sendKeyWithModifiers(0x0B, 0, down); break;
	        case 0x0031: keyboard.sendKeyWithModifiers(0x02, 0, down); break;
	        case 0x0032: keyboard.sendKeyWithModifiers(0x03, 0, down); break;
	        case 0x0033: keyboard.sendKeyWithModifiers(0x04, 0, down); break;
	        case 0x0034: keyboard.sendKeyWithModifiers(0x05, 0, down); break;
	        case 0x0035: keyboard.sendKeyWithModifiers(0x06, 0, down); break;
	        case 0x0036: keyboard.sendKeyWithModifiers(0x07, 0, down); break;
	        case 0x0037: keyboard.sendKeyWithModifiers(0x08, 0, down); break;
	        case 0x0038: keyboard.sendKeyWithModifiers(0x09, 0, down); break;
	        case 0x0039: keyboard.sendKeyWithModifiers(0x0A, 0, down); break;
	        // Any other code point lands here: nothing is sent and false is returned. Accented
	        // capitals such as 'É' (0x00C9) are among them.
	        default:
	                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Second table. Every entry carries modifier value 1 or 32, and none uses 0. Same contract as
     * sendKeyChar: one event with down passed through, true on a hit, and false with nothing sent
     * otherwise.
     */
    @Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	boolean ret = true;
        switch (c) 
        {
	        // Several keys carry two characters that only the modifier value tells apart. Example:
	        // scancode 0x05 sends '¤' (0x00A4) with 1 and '$' (0x0024) with 32, and 0x04 sends '#'
	        // with 1 and '£' with 32.
	        case 0x20AC: keyboard.sendKeyWithModifiers(0x06, 32, down); break;
	        case 0x00A4: keyboard.sendKeyWithModifiers(0x05, 1, down); break;
	        case 0x0024: keyboard.sendKeyWithModifiers(0x05, 32, down); break;
	        case 0x00A3: keyboard.sendKeyWithModifiers(0x04, 32, down); break;
	        case 0x0023: keyboard.sendKeyWithModifiers(0x04, 1, down); break;
	        case 0x0060: keyboard.sendKeyWithModifiers(0x0D, 1, down); break;
	        case 0x00B4: keyboard.sendKeyWithModifiers(0x0D, 32, down); break;
	        case 0x00C5: keyboard.sendKeyWithModifiers(0x1A, 1, down); break;
	        case 0x00C6: keyboard.sendKeyWithModifiers(0x28, 1, down); break;
	        case 0x00D8: keyboard.sendKeyWithModifiers(0x27, 1, down); break;
	        // '@' (0x0040) shares scancode 0x03 with the digit '2', which sendKeyChar sends with
	        // value 0.
	        case 0x0040: keyboard.sendKeyWithModifiers(0x03, 32, down); break;
	
	        // Scancode 0x1B carries three characters across the two tables: '¨' with 0 in
	        // sendKeyChar, '^' with 1 and '~' with 32 here.
	        case 0x005e: keyboard.sendKeyWithModifiers(0x1B, 1, down); break;
	        case 0x007e: keyboard.sendKeyWithModifiers(0x1B, 32, down); break;
	
	        // 'µ' (0x00b5) uses value 32 on 0x32, the scancode of 'm' and 'M'.
	        case 0x00b5: keyboard.sendKeyWithModifiers(0x32, 32, down); break;
	
	        case 0x0020: keyboard.sendKeyWithModifiers(0x39, 1, down); break;
	        // Digit-row symbols use the digit's scancode with value 1. For example, '!' is on 0x02
	        // like '1', and '=' (0x003D) is on 0x0B like '0'.
	        case 0x0021: keyboard.sendKeyWithModifiers(0x02, 1, down); break;
	        case 0x0022: keyboard.sendKeyWithModifiers(0x03, 1, down); break;
	        case 0x0025: keyboard.sendKeyWithModifiers(0x06, 1, down); break;
	        case 0x0026: keyboard.sendKeyWithModifiers(0x07, 1, down); break;
	        case 0x0028: keyboard.sendKeyWithModifiers(0x09, 1, down); break;
	        case 0x0029: keyboard.sendKeyWithModifiers(0x0A, 1, down); break;
	        case 0x002A: keyboard.sendKeyWithModifiers(0x2B, 1, down); break;
	        case 0x002F: keyboard.sendKeyWithModifiers(0x08, 1, down); break;
	
	        case 0x003a: keyboard.sendKeyWithModifiers(0x34, 1, down); break;
	        case 0x003B: keyboard.sendKeyWithModifiers(0x33, 1, down); break;
	        case 0x003D: keyboard.sendKeyWithModifiers(0x0B, 1, down); break;
	        case 0x003E: keyboard.sendKeyWithModifiers(0x56, 1, down); break;
	        case 0x003F: keyboard.sendKeyWithModifiers(0x0C, 1, down); break;
	        // Brackets and braces use value 32 on digit-row scancodes: '[' and ']' on 0x09 and
	        // 0x0A, '{' and '}' on 0x08 and 0x0B.
	        case 0x005B: keyboard.sendKeyWithModifiers(0x09, 32, down); break;
	        case 0x005D: keyboard.sendKeyWithModifiers(0x0A, 32, down); break;
	        case 0x005f: keyboard.sendKeyWithModifiers(0x35, 1, down); break;
	        case 0x007b: keyboard.sendKeyWithModifiers(0x08, 32, down); break;
	        case 0x007d: keyboard.sendKeyWithModifiers(0x0B, 32, down); break;
	        // '§' (0x00A7) shares scancode 0x29 with '|', which sendKeyChar sends with value 0.
	        case 0x00A7: keyboard.sendKeyWithModifiers(0x29, 1, down); break;
	        // Unlisted code points send nothing and return false.
	        default:
	                ret = false;
                break;
        }
        return ret;
    }
}
