/*
 * Maps Unicode code points to key events for the layout reported with id 1049. sendKeyChar covers
 * Cyrillic letters, digits, space and a few punctuation keys. sendShiftedKeyChar covers digit-row
 * symbols and some punctuation, every one with modifier value 1. Each hit makes one
 * keyboard.sendKeyWithModifiers call with a scancode, that value and the caller's down flag, and
 * returns true. Any other code point, Latin letters included, sends nothing and returns false.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class RussianKeyboardLayout extends KeyboardLayout
{
    /**
     * Constant id; nothing in the key tables reads it.
     */
    @Override
	public final int getLayoutId()
    {
        return 1049;
    }

    @Override
	public final String getLayoutName()
    {
        return "Russian";
    }

    /**
     * Matching is exact on the code point, so each Cyrillic letter and its capital are separate
     * cases that share one scancode.
     */
    @Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	boolean ret = true;
        switch (c) 
        {
	        // Punctuation with value 0. '.' (0x002e) is on scancode 0x35, and sendShiftedKeyChar
	        // puts ',' on the same scancode with value 1.
	        case 0x005C: keyboard.sendKeyWithModifiers(0x2B, 0, down); break;
	        case 0x002e: keyboard.sendKeyWithModifiers(0x35, 0, down); break;
	        case 0x002D: keyboard.sendKeyWithModifiers(0x0C, 0, down); break;
	        case 0x003D: keyboard.sendKeyWithModifiers(0x0D, 0, down); break;
	
	
	        // Space appears only in this table, so sendShiftedKeyChar returns false for it.
	        case 0x0020: keyboard.sendKeyWithModifiers(0x39, 0, down); break;
	
	        // Nine digits share the computed scancode c - 0x0031 + 0x02. Example: '7' is 0x0037,
	        // so 0x37 - 0x31 + 0x02 = 0x08.
	        case 0x0039:
	        case 0x0038:
	        case 0x0037:
	        case 0x0036:
	        case 0x0035:
	        case 0x0034:
	        case 0x0033:
	        case 0x0032:
	        case 0x0031: keyboard.sendKeyWithModifiers(c - 0x0031 + 0x02, 0, down); break;
	        // The formula would give 0x01 for '0', so '0' gets its own case.
	        case 0x0030: keyboard.sendKeyWithModifiers(0x0B, 0, down); break;
	
	        // Cyrillic pairs: the lowercase letters 0x0430 to 0x044f use value 0, and each
	        // capital, 0x20 lower, uses value 1 on the same scancode. Example: 'а' (0x0430) and
	        // 'А' (0x0410) both send 0x21. All 32 pairs in that range are listed.
	        case 0x0430: keyboard.sendKeyWithModifiers(0x21, 0, down); break;
	        case 0x0410: keyboard.sendKeyWithModifiers(0x21, 1, down); break;
	
	        case 0x0431: keyboard.sendKeyWithModifiers(0x33, 0, down); break;
	        case 0x0411: keyboard.sendKeyWithModifiers(0x33, 1, down); break;
	
	        case 0x0432: keyboard.sendKeyWithModifiers(0x20, 0, down); break;
	        case 0x0412: keyboard.sendKeyWithModifiers(0x20, 1, down); break;
	
	        case 0x0433: keyboard.sendKeyWithModifiers(0x16, 0, down); break;
	        case 0x0413: keyboard.sendKeyWithModifiers(0x16, 1, down); break;
	
	        case 0x0434: keyboard.sendKeyWithModifiers(0x26, 0, down); break;
	        case 0x0414: keyboard.sendKeyWithModifiers(0x26, 1, down); break;
	
	        case 0x0435: keyboard.sendKeyWithModifiers(0x14, 0, down); break;
	        case 0x0415: keyboard.sendKeyWithModifiers(0x14, 1, down); break;
	
	        case 0x0436: keyboard.sendKeyWithModifiers(0x27, 0, down); break;
	        case 0x0416: keyboard.sendKeyWithModifiers(0x27, 1, down); break;
	
	        case 0x0437: keyboard.sendKeyWithModifiers(0x19, 0, down); break;
	        case 0x0417: keyboard.sendKeyWithModifiers(0x19, 1, down); break;
	
	        case 0x0438: keyboard.sendKeyWithModifiers(0x30, 0, down); break;
	        case 0x0418: keyboard.sendKeyWithModifiers(0x30, 1, down); break;
	
	        case 0x0439: keyboard.sendKeyWithModifiers(0x10, 0, down); break;
	        case 0x0419: keyboard.sendKeyWithModifiers(0x10, 1, down); break;
	
	        case 0x043a: keyboard.sendKeyWithModifiers(0x13, 0, down); break;
	        case 0x041a: keyboard.sendKeyWithModifiers(0x13, 1, down); break;
	
	        case 0x043b: keyboard.sendKeyWithModifiers(0x25, 0, down); break;
	        case 0x041b: keyboard.sendKeyWithModifiers(0x25, 1, down); break;
	
	        case 0x043c: keyboard.sendKeyWithModifiers(0x2F, 0, down); break;
	        case 0x041c: keyboard.sendKeyWithModifiers(0x2F, 1, down); break;
	
	        case 0x043d: keyboard.sendKeyWithModifiers(0x15, 0, down); break;
	        case 0x041d: keyboard.sendKeyWithModifiers(0x15, 1, down); break;
	
	        case 0x043e: keyboard.sendKeyWithModifiers(0x24, 0, down); break;
	        case 0x041e: keyboard.sendKeyWithModifiers(0x24, 1, down); break;
	
	        case 0x043f: keyboard.sendKeyWithModifiers(0x22, 0, down); break;
	        case 0x041f: keyboard.sendKeyWithModifiers(0x22, 1, down); break;
	
	        case 0x0440: keyboard.sendKeyWithModifiers(0x23, 0, down); break;
	        case 0x0420: keyboard.sendKeyWithModifiers(0x23, 1, down); break;
	
	        case 0x0441: keyboard.sendKeyWithModifiers(0x2E, 0, down); break;
	        case 0x0421: keyboard.sendKeyWithModifiers(0x2E, 1, down); break;
	
	        case 0x0442: keyboard.sendKeyWithModifiers(0x31, 0, down); break;
	        case 0x0422: keyboard.sendKeyWithModifiers(0x31, 1, down); break;
	
	        case 0x0443: keyboard.sendKeyWithModifiers(0x12, 0, down); break;
	        case 0x0423: keyboard.sendKeyWithModifiers(0x12, 1, down); break;
	
	        case 0x0444: keyboard.sendKeyWithModifiers(0x1E, 0, down); break;
	        case 0x0424: keyboard.sendKeyWithModifiers(0x1E, 1, down); break;
	
	        case 0x0445: keyboard.sendKeyWithModifiers(0x1A, 0, down); break;
	        case 0x0425: keyboard.sendKeyWithModifiers(0x1A, 1, down); break;
	
	        case 0x0446: keyboard.sendKeyWithModifiers(0x11, 0, down); break;
	        case 0x0426: keyboard.sendKeyWithModifiers(0x11, 1, down); break;
	
	        case 0x0447: keyboard.sendKeyWithModifiers(0x2D, 0, down); break;
	        case 0x0427: keyboard.sendKeyWithModifiers(0x2D, 1, down); break;
	
	        case 0x0448: keyboard.sendKeyWithModifiers(0x17, 0, down); break;
	        case 0x0428: keyboard.sendKeyWithModifiers(0x17, 1, down); break;
	
	        case 0x0449: keyboard.sendKeyWithModifiers(0x18, 0, down); break;
	        case 0x0429: keyboard.sendKeyWithModifiers(0x18, 1, down); break;
	
	        case 0x044a: keyboard.sendKeyWithModifiers(0x1B, 0, down); break;
	        case 0x042a: keyboard.sendKeyWithModifiers(0x1B, 1, down); break;
	
	        case 0x044b: keyboard.sendKeyWithModifiers(0x1F, 0, down); break;
	        case 0x042b: keyboard.sendKeyWithModifiers(0x1F, 1, down); break;
	
	        case 0x044c: keyboard.sendKeyWithModifiers(0x32, 0, down); break;
	        case 0x042c: keyboard.sendKeyWithModifiers(0x32, 1, down); break;
	
	        case 0x044d: keyboard.sendKeyWithModifiers(0x28, 0, down); break;
	        case 0x042d: keyboard.sendKeyWithModifiers(0x28, 1, down); break;
	
	        case 0x044e: keyboard.sendKeyWithModifiers(0x34, 0, down); break;
	        case 0x042e: keyboard.sendKeyWithModifiers(0x34, 1, down); break;
	
	        case 0x044f: keyboard.sendKeyWithModifiers(0x2C, 0, down); break;
	        case 0x042f: keyboard.sendKeyWithModifiers(0x2C, 1, down); break;
	
	        // 'ё' (0x0451) and 'Ё' (0x0401) are 0x50 apart rather than 0x20, so they fall outside
	        // the range above; they share scancode 0x29.
	        case 0x0451: keyboard.sendKeyWithModifiers(0x29, 0, down); break;
	        case 0x0401: keyboard.sendKeyWithModifiers(0x29, 1, down); break;
	        // Unlisted code points send nothing and return false.
	        default:
	                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Every entry uses value 1 and none uses 32. Returns true after one send, and false with
     * nothing sent otherwise.
     */
    @Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	boolean ret = true;
        switch (c) 
        {
	        // '№' (0x2116) uses scancode 0x04, the key that sends '3'.
	        case 0x2116: keyboard.sendKeyWithModifiers(0x04, 1, down); break;
	
	        // Digit-row symbols use the digit's scancode with value 1. For example, ':' (0x003A)
	        // is on 0x07, the key of '6' by the formula in sendKeyChar.
	        case 0x0021: keyboard.sendKeyWithModifiers(0x02, 1, down); break;
	        case 0x0025: keyboard.sendKeyWithModifiers(0x06, 1, down); break;
	        case 0x002a: keyboard.sendKeyWithModifiers(0x09, 1, down); break;
	        case 0x0028: keyboard.sendKeyWithModifiers(0x0A, 1, down); break;
	        case 0x0029: keyboard.sendKeyWithModifiers(0x0B, 1, down); break;
	        case 0x002B: keyboard.sendKeyWithModifiers(0x0D, 1, down); break;
	        case 0x003A: keyboard.sendKeyWithModifiers(0x07, 1, down); break;
	        case 0x0022: keyboard.sendKeyWithModifiers(0x03, 1, down); break;
	        case 0x002C: keyboard.sendKeyWithModifiers(0x35, 1, down); break;
	        case 0x003F: keyboard.sendKeyWithModifiers(0x08, 1, down); break;
	        // '/' (0x002F) is on 0x2B with value 1; sendKeyChar sends '\' on that key with 0.
	        case 0x002F: keyboard.sendKeyWithModifiers(0x2B, 1, down); break;
	
	        // '_' uses 0x0C, the scancode sendKeyChar uses for '-'.
	        case 0x005f: keyboard.sendKeyWithModifiers(0x0C, 1, down); break;	
		    // ';' uses 0x05, the key of '4'.
		    case 0x003b: keyboard.sendKeyWithModifiers(0x05, 1, down); break;
	        // Unlisted code points send nothing and return false.
	        default:
	                ret = false;
                break;
        }
        return ret;
    }
}
