/*
 * Translates characters into key events for a US layout. Both methods switch on the character
 * code. For a mapped character they make one sendKeyWithModifiers call with a scan code, a
 * modifier flag value and the press or release state, then return true; anything else sends
 * nothing and returns false. sendKeyChar covers space, digits, letters of both cases and unshifted
 * punctuation, and sendShiftedKeyChar covers the ASCII symbols sent with flag 1. No state is kept
 * between calls.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class KeyboardLayoutUs extends KeyboardLayout {
    @Override
    public final int getLayoutId() {
        // 1033 is 0x0409, the Windows keyboard locale identifier for English (United States).
        return 1033;
    }

    @Override
    public final String getLayoutName() {
        return "US";
    }

    // Maps an unshifted character to its scan code and modifier flags.
    @Override
    public final boolean sendKeyChar(RdpKeyboard keyboard, int keyChar, boolean isDown)
            throws RdplibException, InterruptedException {
        // Cleared only by the default branch, so true means exactly one key event was sent.
        boolean result = true;
        switch (keyChar) {
            // Space appears only in this table; sendShiftedKeyChar has no case for it.
            case 32: keyboard.sendKeyWithModifiers(57, 0, isDown); break;
            // The apostrophe uses scan code 40, and its shifted partner here is '"', where the UK
            // table puts '@'.
            case 39: keyboard.sendKeyWithModifiers(40, 0, isDown); break;
            case 44: keyboard.sendKeyWithModifiers(51, 0, isDown); break;
            case 45: keyboard.sendKeyWithModifiers(12, 0, isDown); break;
            case 46: keyboard.sendKeyWithModifiers(52, 0, isDown); break;
            case 47: keyboard.sendKeyWithModifiers(53, 0, isDown); break;
            // '0' maps to scan code 11 and '1' to '9' map to codes 2 to 10, so '5' (53) goes out
            // as 6.
            case 48: keyboard.sendKeyWithModifiers(11, 0, isDown); break;
            case 49: keyboard.sendKeyWithModifiers(2, 0, isDown); break;
            case 50: keyboard.sendKeyWithModifiers(3, 0, isDown); break;
            case 51: keyboard.sendKeyWithModifiers(4, 0, isDown); break;
            case 52: keyboard.sendKeyWithModifiers(5, 0, isDown); break;
            case 53: keyboard.sendKeyWithModifiers(6, 0, isDown); break;
            case 54: keyboard.sendKeyWithModifiers(7, 0, isDown); break;
            case 55: keyboard.sendKeyWithModifiers(8, 0, isDown); break;
            case 56: keyboard.sendKeyWithModifiers(9, 0, isDown); break;
            case 57: keyboard.sendKeyWithModifiers(10, 0, isDown); break;
            case 59: keyboard.sendKeyWithModifiers(39, 0, isDown); break;
            case 61: keyboard.sendKeyWithModifiers(13, 0, isDown); break;
            // Capital letters are handled here with flag 1 and the lowercase letter's scan code:
            // 'Z' (90) and 'z' (122) both use 44.
            case 65: keyboard.sendKeyWithModifiers(30, 1, isDown); break;
            case 66: keyboard.sendKeyWithModifiers(48, 1, isDown); break;
            case 67: keyboard.sendKeyWithModifiers(46, 1, isDown); break;
            case 68: keyboard.sendKeyWithModifiers(32, 1, isDown); break;
            case 69: keyboard.sendKeyWithModifiers(18, 1, isDown); break;
            case 70: keyboard.sendKeyWithModifiers(33, 1, isDown); break;
            case 71: keyboard.sendKeyWithModifiers(34, 1, isDown); break;
            case 72: keyboard.sendKeyWithModifiers(35, 1, isDown); break;
            case 73: keyboard.sendKeyWithModifiers(23, 1, isDown); break;
            case 74: keyboard.sendKeyWithModifiers(36, 1, isDown); break;
            case 75: keyboard.sendKeyWithModifiers(37, 1, isDown); break;
            case 76: keyboard.sendKeyWithModifiers(38, 1, isDown); break;
            case 77: keyboard.sendKeyWithModifiers(50, 1, isDown); break;
            case 78: keyboard.sendKeyWithModifiers(49, 1, isDown); break;
            case 79: keyboard.sendKeyWithModifiers(24, 1, isDown); break;
            case 80: keyboard.sendKeyWithModifiers(25, 1, isDown); break;
            case 81: keyboard.sendKeyWithModifiers(16, 1, isDown); break;
            case 82: keyboard.sendKeyWithModifiers(19, 1, isDown); break;
            case 83: keyboard.sendKeyWithModifiers(31, 1, isDown); break;
            case 84: keyboard.sendKeyWithModifiers(20, 1, isDown); break;
            case 85: keyboard.sendKeyWithModifiers(22, 1, isDown); break;
            case 86: keyboard.sendKeyWithModifiers(47, 1, isDown); break;
            case 87: keyboard.sendKeyWithModifiers(17, 1, isDown); break;
            case 88: keyboard.sendKeyWithModifiers(45, 1, isDown); break;
            case 89: keyboard.sendKeyWithModifiers(21, 1, isDown); break;
            case 90: keyboard.sendKeyWithModifiers(44, 1, isDown); break;
            // Square brackets use scan codes 26 and 27; '{' and '}' reuse them with flag 1.
            case 91: keyboard.sendKeyWithModifiers(26, 0, isDown); break;
            // Backslash uses scan code 43, the key the UK table gives to '#'. In this layout '#'
            // is not in this method; the shifted table sends it on the '3' key with flag 1.
            case 92: keyboard.sendKeyWithModifiers(43, 0, isDown); break;
            case 93: keyboard.sendKeyWithModifiers(27, 0, isDown); break;
            // Backquote uses scan code 41; '~' (126) is its shifted form.
            case 96: keyboard.sendKeyWithModifiers(41, 0, isDown); break;
            // Lowercase letters map to keys by physical position, from 'q' (113) on 16 through 'm'
            // (109) on 50.
            case 97: keyboard.sendKeyWithModifiers(30, 0, isDown); break;
            case 98: keyboard.sendKeyWithModifiers(48, 0, isDown); break;
            case 99: keyboard.sendKeyWithModifiers(46, 0, isDown); break;
            case 100: keyboard.sendKeyWithModifiers(32, 0, isDown); break;
            case 101: keyboard.sendKeyWithModifiers(18, 0, isDown); break;
            case 102: keyboard.sendKeyWithModifiers(33, 0, isDown); break;
            case 103: keyboard.sendKeyWithModifiers(34, 0, isDown); break;
            case 104: keyboard.sendKeyWithModifiers(35, 0, isDown); break;
            case 105: keyboard.sendKeyWithModifiers(23, 0, isDown); break;
            case 106: keyboard.sendKeyWithModifiers(36, 0, isDown); break;
            case 107: keyboard.sendKeyWithModifiers(37, 0, isDown); break;
            case 108: keyboard.sendKeyWithModifiers(38, 0, isDown); break;
            case 109: keyboard.sendKeyWithModifiers(50, 0, isDown); break;
            case 110: keyboard.sendKeyWithModifiers(49, 0, isDown); break;
            case 111: keyboard.sendKeyWithModifiers(24, 0, isDown); break;
            case 112: keyboard.sendKeyWithModifiers(25, 0, isDown); break;
            case 113: keyboard.sendKeyWithModifiers(16, 0, isDown); break;
            case 114: keyboard.sendKeyWithModifiers(19, 0, isDown); break;
            case 115: keyboard.sendKeyWithModifiers(31, 0, isDown); break;
            case 116: keyboard.sendKeyWithModifiers(20, 0, isDown); break;
            case 117: keyboard.sendKeyWithModifiers(22, 0, isDown); break;
            case 118: keyboard.sendKeyWithModifiers(47, 0, isDown); break;
            case 119: keyboard.sendKeyWithModifiers(17, 0, isDown); break;
            case 120: keyboard.sendKeyWithModifiers(45, 0, isDown); break;
            case 121: keyboard.sendKeyWithModifiers(21, 0, isDown); break;
            case 122: keyboard.sendKeyWithModifiers(44, 0, isDown); break;
            // Any other code, including '#' (35) and '!' (33), sends nothing here and returns
            // false.
            default: result = false; break;
        }
        return result;
    }

    // Maps a shifted character to its scan code and modifier flags.
    @Override
    public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int keyChar, boolean isDown)
            throws RdplibException, InterruptedException {
        boolean result = true;
        switch (keyChar) {
            // Digit-row symbols reuse the digit scan codes with flag 1: '!' 2, '@' 3, '#' 4, '$'
            // 5, '%' 6, '^' 7, '&' 8, '*' 9, '(' 10 and ')' 11.
            case 33: keyboard.sendKeyWithModifiers(2, 1, isDown); break;
            // '"' (34) shares scan code 40 with the apostrophe.
            case 34: keyboard.sendKeyWithModifiers(40, 1, isDown); break;
            case 35: keyboard.sendKeyWithModifiers(4, 1, isDown); break;
            case 36: keyboard.sendKeyWithModifiers(5, 1, isDown); break;
            case 37: keyboard.sendKeyWithModifiers(6, 1, isDown); break;
            case 38: keyboard.sendKeyWithModifiers(8, 1, isDown); break;
            case 40: keyboard.sendKeyWithModifiers(10, 1, isDown); break;
            case 41: keyboard.sendKeyWithModifiers(11, 1, isDown); break;
            case 42: keyboard.sendKeyWithModifiers(9, 1, isDown); break;
            // '+' and '_' reuse the '=' and '-' keys, 13 and 12.
            case 43: keyboard.sendKeyWithModifiers(13, 1, isDown); break;
            // ':', '<', '>' and '?' share scan codes 39, 51, 52 and 53 with ';', ',', '.' and '/'.
            case 58: keyboard.sendKeyWithModifiers(39, 1, isDown); break;
            case 60: keyboard.sendKeyWithModifiers(51, 1, isDown); break;
            case 62: keyboard.sendKeyWithModifiers(52, 1, isDown); break;
            case 63: keyboard.sendKeyWithModifiers(53, 1, isDown); break;
            case 64: keyboard.sendKeyWithModifiers(3, 1, isDown); break;
            case 94: keyboard.sendKeyWithModifiers(7, 1, isDown); break;
            case 95: keyboard.sendKeyWithModifiers(12, 1, isDown); break;
            case 123: keyboard.sendKeyWithModifiers(26, 1, isDown); break;
            // '|' (124) shares scan code 43 with backslash, and '~' below shares 41 with
            // backquote.
            case 124: keyboard.sendKeyWithModifiers(43, 1, isDown); break;
            case 125: keyboard.sendKeyWithModifiers(27, 1, isDown); break;
            case 126: keyboard.sendKeyWithModifiers(41, 1, isDown); break;
            // The highest mapped code is 126, so any code above it, and space, return false
            // without sending anything.
            default: result = false; break;
        }
        return result;
    }
}
