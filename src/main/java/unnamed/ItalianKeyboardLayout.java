/*
 * Translates a Unicode code point into one key press, sent through
 * RdpKeyboard.sendKeyWithModifiers, for the layout that KeyboardLayout's static table stores under
 * id 1040. sendKeyChar and sendShiftedKeyChar are two separate lookup tables. Each switches on the
 * code point, makes at most one send call with a key number and a modifier value, and returns
 * whether the code point had an entry. The two tables share no code point, so any code point is
 * sent by exactly one of them or by neither. Neither method keeps state, and every call passes
 * sessionTerminate through unchanged.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Has no fields, so every result depends only on the arguments passed in.
 */
public final class ItalianKeyboardLayout extends KeyboardLayout {
    @Override
    public final int getLayoutId() {
        // KeyboardLayout's static initializer uses this value as the map key, so
        // KeyboardLayout.getLayout(1040) returns the registered instance. If another layout
        // returned the same id, whichever was put later would replace the other.
        return 1040;
    }

    @Override
    public final String getLayoutName() {
        // Only for display; lookups in KeyboardLayout go by getLayoutId, never by this name.
        return "Italian";
    }

    @Override
    public final boolean sendKeyChar(final RdpKeyboard keyboard, final int codePoint, final boolean sessionTerminate) throws RdplibException, InterruptedException {
        // Starts true and only the default branch clears it, so true means one send call was made
        // and returned normally. If that call throws, the exception leaves the method and nothing
        // is returned.
        boolean handled = true;
        switch (codePoint) {
            // Each case makes one call: the first argument selects the key, the second the
            // modifier value, and sessionTerminate is forwarded as received.
            case 32:
                keyboard.sendKeyWithModifiers(57, 0, sessionTerminate);
                break;
            // 39 sends key 12 with modifier 0; sendShiftedKeyChar sends the same key with modifier
            // 1 for 63.
            case 39:
                keyboard.sendKeyWithModifiers(12, 0, sessionTerminate);
                break;
            // Key 27 serves four code points across the two tables: 43 here with modifier 0, then
            // 42 with 1, 93 with 32 and 125 with 7 in sendShiftedKeyChar.
            case 43:
                keyboard.sendKeyWithModifiers(27, 0, sessionTerminate);
                break;
            case 44:
                keyboard.sendKeyWithModifiers(51, 0, sessionTerminate);
                break;
            // 45 and 95 share key 53, with modifier 0 here and 1 in the other table. Likewise 44
            // and 59 share key 51, and 46 and 58 share key 52.
            case 45:
                keyboard.sendKeyWithModifiers(53, 0, sessionTerminate);
                break;
            case 46:
                keyboard.sendKeyWithModifiers(52, 0, sessionTerminate);
                break;
            // For 49 to 57 the key is the code point minus 47, so 53 sends key 6. 48 sends key 11,
            // after key 10 rather than before key 2, so it breaks that offset.
            case 48:
                keyboard.sendKeyWithModifiers(11, 0, sessionTerminate);
                break;
            case 49:
                keyboard.sendKeyWithModifiers(2, 0, sessionTerminate);
                break;
            case 50:
                keyboard.sendKeyWithModifiers(3, 0, sessionTerminate);
                break;
            case 51:
                keyboard.sendKeyWithModifiers(4, 0, sessionTerminate);
                break;
            case 52:
                keyboard.sendKeyWithModifiers(5, 0, sessionTerminate);
                break;
            case 53:
                keyboard.sendKeyWithModifiers(6, 0, sessionTerminate);
                break;
            case 54:
                keyboard.sendKeyWithModifiers(7, 0, sessionTerminate);
                break;
            // 60 sends key 86 with modifier 0, and sendShiftedKeyChar sends key 86 with modifier 1
            // for 62.
            case 55:
                keyboard.sendKeyWithModifiers(8, 0, sessionTerminate);
                break;
            case 56:
                keyboard.sendKeyWithModifiers(9, 0, sessionTerminate);
                break;
            case 57:
                keyboard.sendKeyWithModifiers(10, 0, sessionTerminate);
                break;
            case 60:
                keyboard.sendKeyWithModifiers(86, 0, sessionTerminate);
                break;
            // Code points 65 to 90 are sent from this method, not from sendShiftedKeyChar, and use
            // modifier 1. Each uses the same key as the code point 32 higher, which sends modifier
            // 0; for example, 65 and 97 both send key 30.
            case 65:
                keyboard.sendKeyWithModifiers(30, 1, sessionTerminate);
                break;
            case 66:
                keyboard.sendKeyWithModifiers(48, 1, sessionTerminate);
                break;
            case 67:
                keyboard.sendKeyWithModifiers(46, 1, sessionTerminate);
                break;
            case 68:
                keyboard.sendKeyWithModifiers(32, 1, sessionTerminate);
                break;
            case 69:
                keyboard.sendKeyWithModifiers(18, 1, sessionTerminate);
                break;
            case 70:
                keyboard.sendKeyWithModifiers(33, 1, sessionTerminate);
                break;
            case 71:
                keyboard.sendKeyWithModifiers(34, 1, sessionTerminate);
                break;
            case 72:
                keyboard.sendKeyWithModifiers(35, 1, sessionTerminate);
                break;
            case 73:
                keyboard.sendKeyWithModifiers(23, 1, sessionTerminate);
                break;
            case 74:
                keyboard.sendKeyWithModifiers(36, 1, sessionTerminate);
                break;
            case 75:
                keyboard.sendKeyWithModifiers(37, 1, sessionTerminate);
                break;
            case 76:
                keyboard.sendKeyWithModifiers(38, 1, sessionTerminate);
                break;
            case 77:
                keyboard.sendKeyWithModifiers(50, 1, sessionTerminate);
                break;
            case 78:
                keyboard.sendKeyWithModifiers(49, 1, sessionTerminate);
                break;
            case 79:
                keyboard.sendKeyWithModifiers(24, 1, sessionTerminate);
                break;
            case 80:
                keyboard.sendKeyWithModifiers(25, 1, sessionTerminate);
                break;
            case 81:
                keyboard.sendKeyWithModifiers(16, 1, sessionTerminate);
                break;
            case 82:
                keyboard.sendKeyWithModifiers(19, 1, sessionTerminate);
                break;
            case 83:
                keyboard.sendKeyWithModifiers(31, 1, sessionTerminate);
                break;
            case 84:
                keyboard.sendKeyWithModifiers(20, 1, sessionTerminate);
                break;
            case 85:
                keyboard.sendKeyWithModifiers(22, 1, sessionTerminate);
                break;
            case 86:
                keyboard.sendKeyWithModifiers(47, 1, sessionTerminate);
                break;
            case 87:
                keyboard.sendKeyWithModifiers(17, 1, sessionTerminate);
                break;
            case 88:
                keyboard.sendKeyWithModifiers(45, 1, sessionTerminate);
                break;
            case 89:
                keyboard.sendKeyWithModifiers(21, 1, sessionTerminate);
                break;
            case 90:
                keyboard.sendKeyWithModifiers(44, 1, sessionTerminate);
                break;
            // 92 sends key 41 with modifier 0; sendShiftedKeyChar sends key 41 with modifier 1 for
            // 124.
            case 92:
                keyboard.sendKeyWithModifiers(41, 0, sessionTerminate);
                break;
            // 97 to 122 mirror 65 to 90 key for key with modifier 0. The key numbers do not follow
            // code point order (98 sends 48, 99 sends 46), so each entry has to be kept by hand
            // and cannot be computed.
            case 97:
                keyboard.sendKeyWithModifiers(30, 0, sessionTerminate);
                break;
            case 98:
                keyboard.sendKeyWithModifiers(48, 0, sessionTerminate);
                break;
            case 99:
                keyboard.sendKeyWithModifiers(46, 0, sessionTerminate);
                break;
            case 100:
                keyboard.sendKeyWithModifiers(32, 0, sessionTerminate);
                break;
            case 101:
                keyboard.sendKeyWithModifiers(18, 0, sessionTerminate);
                break;
            case 102:
                keyboard.sendKeyWithModifiers(33, 0, sessionTerminate);
                break;
            case 103:
                keyboard.sendKeyWithModifiers(34, 0, sessionTerminate);
                break;
            case 104:
                keyboard.sendKeyWithModifiers(35, 0, sessionTerminate);
                break;
            case 105:
                keyboard.sendKeyWithModifiers(23, 0, sessionTerminate);
                break;
            case 106:
                keyboard.sendKeyWithModifiers(36, 0, sessionTerminate);
                break;
            case 107:
                keyboard.sendKeyWithModifiers(37, 0, sessionTerminate);
                break;
            case 108:
                keyboard.sendKeyWithModifiers(38, 0, sessionTerminate);
                break;
            case 109:
                keyboard.sendKeyWithModifiers(50, 0, sessionTerminate);
                break;
            case 110:
                keyboard.sendKeyWithModifiers(49, 0, sessionTerminate);
                break;
            case 111:
                keyboard.sendKeyWithModifiers(24, 0, sessionTerminate);
                break;
            case 112:
                keyboard.sendKeyWithModifiers(25, 0, sessionTerminate);
                break;
            case 113:
                keyboard.sendKeyWithModifiers(16, 0, sessionTerminate);
                break;
            case 114:
                keyboard.sendKeyWithModifiers(19, 0, sessionTerminate);
                break;
            case 115:
                keyboard.sendKeyWithModifiers(31, 0, sessionTerminate);
                break;
            case 116:
                keyboard.sendKeyWithModifiers(20, 0, sessionTerminate);
                break;
            case 117:
                keyboard.sendKeyWithModifiers(22, 0, sessionTerminate);
                break;
            case 118:
                keyboard.sendKeyWithModifiers(47, 0, sessionTerminate);
                break;
            case 119:
                keyboard.sendKeyWithModifiers(17, 0, sessionTerminate);
                break;
            case 120:
                keyboard.sendKeyWithModifiers(45, 0, sessionTerminate);
                break;
            case 121:
                keyboard.sendKeyWithModifiers(21, 0, sessionTerminate);
                break;
            case 122:
                keyboard.sendKeyWithModifiers(44, 0, sessionTerminate);
                break;
            // Each key in this group of code points above 127 is also used by sendShiftedKeyChar
            // with another modifier. For example, key 40 goes out for 224 with 0, for 176 with 1
            // and for 35 with 32, and key 26 for 232, 233, 91 and 123.
            case 224:
                keyboard.sendKeyWithModifiers(40, 0, sessionTerminate);
                break;
            case 232:
                keyboard.sendKeyWithModifiers(26, 0, sessionTerminate);
                break;
            case 236:
                keyboard.sendKeyWithModifiers(13, 0, sessionTerminate);
                break;
            case 242:
                keyboard.sendKeyWithModifiers(39, 0, sessionTerminate);
                break;
            case 249:
                keyboard.sendKeyWithModifiers(43, 0, sessionTerminate);
                break;
            // Any code point without a case ends here, including negative values and values above
            // 249: no key is sent and false is returned.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Most entries use modifier 1, but 35, 64, 91, 93 and 8364 use 32, and 123 and 125 use 7. Code
     * points from sendKeyChar's table are not listed here, so passing one returns false.
     */
    @Override
    public final boolean sendShiftedKeyChar(final RdpKeyboard keyboard, final int codePoint, final boolean sessionTerminate) throws RdplibException, InterruptedException {
        // The flag works as in sendKeyChar: true only after the single send call returns normally.
        boolean handled = true;
        switch (codePoint) {
            case 33:
                keyboard.sendKeyWithModifiers(2, 1, sessionTerminate);
                break;
            // Under modifier 1, keys 2 to 11 give, in key order, 33, 34, 163, 36, 37, 38, 47, 40,
            // 41 and 61. The switch is sorted by code point, so this key order is scattered across
            // the cases.
            case 34:
                keyboard.sendKeyWithModifiers(3, 1, sessionTerminate);
                break;
            case 35:
                // Key 40 with modifier 32; the modifier alone separates this from 176 (modifier 1)
                // and from 224 in sendKeyChar (modifier 0).
                keyboard.sendKeyWithModifiers(40, 32, sessionTerminate);
                break;
            case 36:
                keyboard.sendKeyWithModifiers(5, 1, sessionTerminate);
                break;
            case 37:
                keyboard.sendKeyWithModifiers(6, 1, sessionTerminate);
                break;
            case 38:
                keyboard.sendKeyWithModifiers(7, 1, sessionTerminate);
                break;
            case 40:
                keyboard.sendKeyWithModifiers(9, 1, sessionTerminate);
                break;
            case 41:
                keyboard.sendKeyWithModifiers(10, 1, sessionTerminate);
                break;
            // 42 uses key 27 with modifier 1; 43, 93 and 125 reach the same key with modifiers 0,
            // 32 and 7.
            case 42:
                keyboard.sendKeyWithModifiers(27, 1, sessionTerminate);
                break;
            case 47:
                keyboard.sendKeyWithModifiers(8, 1, sessionTerminate);
                break;
            case 58:
                keyboard.sendKeyWithModifiers(52, 1, sessionTerminate);
                break;
            case 59:
                keyboard.sendKeyWithModifiers(51, 1, sessionTerminate);
                break;
            case 61:
                keyboard.sendKeyWithModifiers(11, 1, sessionTerminate);
                break;
            case 62:
                keyboard.sendKeyWithModifiers(86, 1, sessionTerminate);
                break;
            case 63:
                keyboard.sendKeyWithModifiers(12, 1, sessionTerminate);
                break;
            case 64:
                // 64 sends key 39 with modifier 32; 231 and 242 use that key with modifiers 1 and
                // 0.
                keyboard.sendKeyWithModifiers(39, 32, sessionTerminate);
                break;
            // 91 and 93 share keys 26 and 27 with 123 and 125 further down. The only difference
            // within each pair is modifier 32 here versus 7 there.
            case 91:
                keyboard.sendKeyWithModifiers(26, 32, sessionTerminate);
                break;
            case 93:
                keyboard.sendKeyWithModifiers(27, 32, sessionTerminate);
                break;
            case 94:
                keyboard.sendKeyWithModifiers(13, 1, sessionTerminate);
                break;
            case 95:
                keyboard.sendKeyWithModifiers(53, 1, sessionTerminate);
                break;
            case 123:
                keyboard.sendKeyWithModifiers(26, 7, sessionTerminate);
                break;
            case 124:
                keyboard.sendKeyWithModifiers(41, 1, sessionTerminate);
                break;
            case 125:
                keyboard.sendKeyWithModifiers(27, 7, sessionTerminate);
                break;
            // 163, 167, 176, 231 and 233 all use modifier 1, on keys 4, 43, 40, 39 and 26. For
            // each of those keys, sendKeyChar sends modifier 0 for a different code point.
            case 163:
                keyboard.sendKeyWithModifiers(4, 1, sessionTerminate);
                break;
            case 167:
                keyboard.sendKeyWithModifiers(43, 1, sessionTerminate);
                break;
            case 176:
                keyboard.sendKeyWithModifiers(40, 1, sessionTerminate);
                break;
            case 231:
                keyboard.sendKeyWithModifiers(39, 1, sessionTerminate);
                break;
            case 233:
                keyboard.sendKeyWithModifiers(26, 1, sessionTerminate);
                break;
            // 8364 is the only case above 255; the int switch treats it like any other and sends
            // key 6 with modifier 32. Key 6 is also sent with 0 for 53 and with 1 for 37.
            case 8364:
                keyboard.sendKeyWithModifiers(6, 32, sessionTerminate);
                break;
            // Unlisted code points fall through to false without sending anything, including every
            // code point that sendKeyChar handles.
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
