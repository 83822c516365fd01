/*
 * Maps Unicode code points to key events for the layout reported with id 1046. sendKeyChar holds
 * entries with modifier value 0 plus uppercase letters with value 1, and sendShiftedKeyChar holds
 * entries with value 1 or 32. Each table turns a listed character into one
 * keyboard.sendKeyWithModifiers call carrying a scancode, that value and the caller's down flag.
 * Either method returns true after sending, and false with nothing sent for a character it does
 * not list. The class has no fields, so one instance can serve every keyboard.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class PortugueseBrazilianKeyboardLayout extends KeyboardLayout
{
    /**
     * Constant id; like the name below, it has no effect on the key tables.
     */
    @Override
	public final int getLayoutId()
    {
        return 1046;
    }

    @Override
	public final String getLayoutName()
    {
        return "Portuguese (Brazilian ABNT)";
    }

    /**
     * Code points are matched exactly, with no case folding. A precomposed letter such as 'é'
     * (0x00E9) is not listed, so it returns false and nothing is sent.
     */
    @Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	boolean ret = true;
        switch (c) 
        {
	        // Keys outside the letter and digit rows, all sent with value 0. Two scancodes here
	        // sit beyond the common range: '/' goes to 0x73 and '\' to 0x56.
	        case 0x0027: keyboard.sendKeyWithModifiers(0x29, 0, down); break;
	        // '´' (0x00b4) is one key event on 0x1A; '`' in sendShiftedKeyChar uses the same
	        // scancode with value 1.
	        case 0x00b4: keyboard.sendKeyWithModifiers(0x1A, 0, down); break;
	        case 0x005b: keyboard.sendKeyWithModifiers(0x1B, 0, down); break;
	        case 0x005d: keyboard.sendKeyWithModifiers(0x2B, 0, down); break;
	        case 0x003b: keyboard.sendKeyWithModifiers(0x35, 0, down); break;
	        case 0x003d: keyboard.sendKeyWithModifiers(0x0D, 0, down); break;
	        case 0x002c: keyboard.sendKeyWithModifiers(0x33, 0, down); break;
	        case 0x002f: keyboard.sendKeyWithModifiers(0x73, 0, down); break;
	        case 0x002d: keyboard.sendKeyWithModifiers(0x0C, 0, down); break;
	        case 0x005C: keyboard.sendKeyWithModifiers(0x56, 0, down); break;
	        case 0x002e: keyboard.sendKeyWithModifiers(0x34, 0, down); break;
	        // '~' (0x007E) shares scancode 0x28 with '^' (0x005E), which sendShiftedKeyChar sends
	        // with value 1.
	        case 0x007E: keyboard.sendKeyWithModifiers(0x28, 0, down); break;
	
	        // Letters pair on one scancode, with the capital on value 1 and the lowercase letter
	        // on 0. For example, 'M' and 'm' both use 0x32.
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
	
	        // Space with value 0. sendShiftedKeyChar lists it again with value 1.
	        case 0x0020: keyboard.sendKeyWithModifiers(0x39, 0, down); break;
	
	        // 'ç' (0x00e7) uses 0x27 with value 0, and 'Ç' (0x00C7) is in sendShiftedKeyChar on
	        // the same scancode with 1.
	        case 0x00e7: keyboard.sendKeyWithModifiers(0x27, 0, down); break;
	
	        // Nine digits share one computed scancode, c - 0x0031 + 0x02, instead of a case each.
	        // Example: '5' is 0x0035, so 0x35 - 0x31 + 0x02 = 0x06; '1' gives 0x02 and '9' gives
	        // 0x0A. This only works because those nine scancodes are consecutive.
	        case 0x0039:
	        case 0x0038:
	        case 0x0037:
	        case 0x0036:
		    case 0x0035:
	        case 0x0034:
	        case 0x0033:
	        case 0x0032:
	        case 0x0031: keyboard.sendKeyWithModifiers(c - 0x0031 + 0x02, 0, down); break;
	        // The formula would give 0x01 for '0', so '0' gets its own case with 0x0B.
	        case 0x0030: keyboard.sendKeyWithModifiers(0x0B, 0, down); break;
	        // Unlisted code points send nothing and return false.
	        default:
	                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Entries with value 1 or 32. Returns true after one send, and false with nothing sent.
     */
    @Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	boolean ret = true;
        switch (c) 
        {
	        // Keys with extra characters split them by value: 0x06 sends '%' with 1 and '¢' with
	        // 32, and 0x05 sends '$' with 1 and '£' with 32.
	        case 0x00A2: keyboard.sendKeyWithModifiers(0x06, 32, down); break;
	        case 0x00A3: keyboard.sendKeyWithModifiers(0x05, 32, down); break;
	
	        // Sent with value 32 on scancode 0x2E, the key that gives 'c' and 'C' in sendKeyChar.
	        case 0x20A2: keyboard.sendKeyWithModifiers(0x2E, 32, down); break;
	
	        case 0x0021: keyboard.sendKeyWithModifiers(0x02, 1, down); break;
	        // '"' uses scancode 0x29 with value 1; sendKeyChar sends ''' on that key with 0.
	        case 0x0022: keyboard.sendKeyWithModifiers(0x29, 1, down); break;
	        case 0x0040: keyboard.sendKeyWithModifiers(0x03, 1, down); break;
	        case 0x0023: keyboard.sendKeyWithModifiers(0x04, 1, down); break;
	        case 0x0024: keyboard.sendKeyWithModifiers(0x05, 1, down); break;
	        case 0x0025: keyboard.sendKeyWithModifiers(0x06, 1, down); break;
	        case 0x005E: keyboard.sendKeyWithModifiers(0x28, 1, down); break;
	        case 0x0026: keyboard.sendKeyWithModifiers(0x08, 1, down); break;
	        case 0x002a: keyboard.sendKeyWithModifiers(0x09, 1, down); break;
	        case 0x0028: keyboard.sendKeyWithModifiers(0x0A, 1, down); break;
	        case 0x0029: keyboard.sendKeyWithModifiers(0x0B, 1, down); break;
	        case 0x002b: keyboard.sendKeyWithModifiers(0x0D, 1, down); break;
	        // '.' is listed in both tables on different keys: 0x34 with value 0 in sendKeyChar,
	        // and 0x7E with value 1 here. The method the caller tries first decides which key is
	        // sent.
	        case 0x002e: keyboard.sendKeyWithModifiers(0x7E, 1, down); break;
	        // '/' also appears twice: 0x73 with value 0 in sendKeyChar, and 0x10 with value 32
	        // here.
	        case 0x002f: keyboard.sendKeyWithModifiers(0x10, 32, down); break;
	        case 0x003a: keyboard.sendKeyWithModifiers(0x35, 1, down); break;
	        case 0x007b: keyboard.sendKeyWithModifiers(0x1B, 1, down); break;
	        case 0x007d: keyboard.sendKeyWithModifiers(0x2B, 1, down); break;
	        case 0x007c: keyboard.sendKeyWithModifiers(0x56, 1, down); break;
	        case 0x003c: keyboard.sendKeyWithModifiers(0x33, 1, down); break;
	        case 0x003e: keyboard.sendKeyWithModifiers(0x34, 1, down); break;
	        // '?' uses 0x73 with value 1, the key that sendKeyChar uses for '/' with 0.
	        case 0x003f: keyboard.sendKeyWithModifiers(0x73, 1, down); break;
	        case 0x005f: keyboard.sendKeyWithModifiers(0x0C, 1, down); break;
	        case 0x0060: keyboard.sendKeyWithModifiers(0x1A, 1, down); break;
	        case 0x0020: keyboard.sendKeyWithModifiers(0x39, 1, down); break;
	        case 0x00A7: keyboard.sendKeyWithModifiers(0x0D, 32, down); break;
	
	        case 0x00AA: keyboard.sendKeyWithModifiers(0x1B, 32, down); break;
	        case 0x00BA: keyboard.sendKeyWithModifiers(0x2B, 32, down); break;
	
	        // The superscripts ¹, ² and ³ use value 32 on 0x02, 0x03 and 0x04, the scancodes of
	        // '1', '2' and '3'.
	        case 0x00B9: keyboard.sendKeyWithModifiers(0x02, 32, down); break;
	        case 0x00B2: keyboard.sendKeyWithModifiers(0x03, 32, down); break;
	        case 0x00B3: keyboard.sendKeyWithModifiers(0x04, 32, down); break;
	
	
	        // Scancode 0x07 carries '¬' with value 32 and '¨' with value 1. '&' sits one key over,
	        // on 0x08.
	        case 0x00AC: keyboard.sendKeyWithModifiers(0x07, 32, down); break;
	        case 0x00A8: keyboard.sendKeyWithModifiers(0x07, 1, down); break;
	        // '°' (0x00B0) uses value 32 on 0x12, the scancode of 'e' and 'E'.
	        case 0x00B0: keyboard.sendKeyWithModifiers(0x12, 32, down); break;
	
	        case 0x00C7: keyboard.sendKeyWithModifiers(0x27, 1, down); break;
	
	        // Unlisted code points send nothing and return false.
	        default:
	                ret = false;
                break;
        }

        return ret;
    }
}
