/*
 * Maps a code point to one key press, sent through RdpKeyboard.sendKeyWithModifiers, for the
 * layout that KeyboardLayout registers under id 1042. Both switch tables hold exactly the same
 * entries as JapaneseKeyboardLayout's, so the two layouts send identical keys for every code point
 * and differ only in id and name. sendKeyChar and sendShiftedKeyChar each send at most one key and
 * return whether the code point had an entry; 32 and 46 appear in both with different results.
 * Nothing is stored between calls, and sessionTerminate is passed straight through.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * No fields; results depend only on the arguments.
 */
public final class KoreanKeyboardLayout extends KeyboardLayout {
    @Override
    public final int getLayoutId() {
        // This is the registration key in KeyboardLayout's table. Because the tables match
        // JapaneseKeyboardLayout's, this id and the name are the only things that separate the two
        // layouts.
        return 1042;
    }

    @Override
    public final String getLayoutName() {
        // Display text only; it plays no part in lookup.
        return "Korean";
    }

    @Override
    public final boolean sendKeyChar(final RdpKeyboard keyboard, final int codePoint, final boolean sessionTerminate) throws RdplibException, InterruptedException {
        // Only the default branch clears this flag. If sendKeyWithModifiers throws, the method
        // exits with that exception and returns nothing.
        boolean handled = true;
        switch (codePoint) {
            // 32 is sent from here with modifier 0. sendShiftedKeyChar has its own entry for 32 on
            // the same key 57 with modifier 1, so the caller's choice of method decides the
            // modifier.
            case 32:
                keyboard.sendKeyWithModifiers(57, 0, sessionTerminate);
                break;
            // Keys 40, 51, 12, 52 and 53, used here by 39, 44, 45, 46 and 47, appear again in
            // sendShiftedKeyChar with modifier 1 for 34, 60, 95, 62 and 63.
            case 39:
                keyboard.sendKeyWithModifiers(40, 0, sessionTerminate);
                break;
            case 44:
                keyboard.sendKeyWithModifiers(51, 0, sessionTerminate);
                break;
            case 45:
                keyboard.sendKeyWithModifiers(12, 0, sessionTerminate);
                break;
            case 46:
                keyboard.sendKeyWithModifiers(52, 0, sessionTerminate);
                break;
            case 47:
                keyboard.sendKeyWithModifiers(53, 0, sessionTerminate);
                break;
            // For every digit case except 48, the key is the code point minus 47 (57 sends key
            // 10); 48 sends key 11 instead.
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
            case 55:
                keyboard.sendKeyWithModifiers(8, 0, sessionTerminate);
                break;
            case 56:
                keyboard.sendKeyWithModifiers(9, 0, sessionTerminate);
                break;
            case 57:
                keyboard.sendKeyWithModifiers(10, 0, sessionTerminate);
                break;
            // 59 and 61 use keys 39 and 13, which the other table sends with modifier 1 for 58 and
            // 43.
            case 59:
                keyboard.sendKeyWithModifiers(39, 0, sessionTerminate);
                break;
            case 61:
                keyboard.sendKeyWithModifiers(13, 0, sessionTerminate);
                break;
            // These 26 entries send modifier 1 even though they are in sendKeyChar.
            // sendShiftedKeyChar has no entries for 65 to 90, so it returns false for them.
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
            // 91, 92, 93 and 96 use keys 26, 43, 27 and 41; sendShiftedKeyChar sends the same keys
            // with modifier 1 for 123, 124, 125 and 126.
            case 91:
                keyboard.sendKeyWithModifiers(26, 0, sessionTerminate);
                break;
            case 92:
                keyboard.sendKeyWithModifiers(43, 0, sessionTerminate);
                break;
            case 93:
                keyboard.sendKeyWithModifiers(27, 0, sessionTerminate);
                break;
            case 96:
                keyboard.sendKeyWithModifiers(41, 0, sessionTerminate);
                break;
            // 97 to 122 use modifier 0 on the same keys as 65 to 90; for example, 113 and 81 both
            // send key 16.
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
            // Code points outside the listed cases, including every value above 122, cause no send
            // and return false.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * All 23 entries send modifier 1. The parameter is named keyChar here, but it is switched on
     * exactly as sendKeyChar switches on its code point.
     */
    @Override
    public final boolean sendShiftedKeyChar(final RdpKeyboard keyboard, final int keyChar, final boolean sessionTerminate) throws RdplibException, InterruptedException {
        // Stays true unless no case matches.
        boolean handled = true;
        switch (keyChar) {
            // Same key 57 as sendKeyChar's entry for 32; only the modifier differs.
            case 32:
                keyboard.sendKeyWithModifiers(57, 1, sessionTerminate);
                break;
            // Keys follow where each code point sits, not code point order: 38 uses key 8 but 42
            // uses key 9, and 43 jumps to key 13.
            case 33:
                keyboard.sendKeyWithModifiers(2, 1, sessionTerminate);
                break;
            case 34:
                keyboard.sendKeyWithModifiers(40, 1, sessionTerminate);
                break;
            case 35:
                keyboard.sendKeyWithModifiers(4, 1, sessionTerminate);
                break;
            case 36:
                keyboard.sendKeyWithModifiers(5, 1, sessionTerminate);
                break;
            case 37:
                keyboard.sendKeyWithModifiers(6, 1, sessionTerminate);
                break;
            case 38:
                keyboard.sendKeyWithModifiers(8, 1, sessionTerminate);
                break;
            case 40:
                keyboard.sendKeyWithModifiers(10, 1, sessionTerminate);
                break;
            case 41:
                keyboard.sendKeyWithModifiers(11, 1, sessionTerminate);
                break;
            case 42:
                keyboard.sendKeyWithModifiers(9, 1, sessionTerminate);
                break;
            case 43:
                keyboard.sendKeyWithModifiers(13, 1, sessionTerminate);
                break;
            // 46 sends key 83 here rather than key 52 as in sendKeyChar, so the key sent for 46
            // depends on which method is called.
            case 46:
                keyboard.sendKeyWithModifiers(83, 1, sessionTerminate);
                break;
            case 58:
                keyboard.sendKeyWithModifiers(39, 1, sessionTerminate);
                break;
            case 60:
                keyboard.sendKeyWithModifiers(51, 1, sessionTerminate);
                break;
            case 62:
                keyboard.sendKeyWithModifiers(52, 1, sessionTerminate);
                break;
            case 63:
                keyboard.sendKeyWithModifiers(53, 1, sessionTerminate);
                break;
            // 64 and 94 use keys 3 and 7, which sendKeyChar uses with modifier 0 for 50 and 54.
            case 64:
                keyboard.sendKeyWithModifiers(3, 1, sessionTerminate);
                break;
            case 94:
                keyboard.sendKeyWithModifiers(7, 1, sessionTerminate);
                break;
            // 95 uses key 12, which 45 uses with modifier 0 in sendKeyChar.
            case 95:
                keyboard.sendKeyWithModifiers(12, 1, sessionTerminate);
                break;
            case 123:
                keyboard.sendKeyWithModifiers(26, 1, sessionTerminate);
                break;
            case 124:
                keyboard.sendKeyWithModifiers(43, 1, sessionTerminate);
                break;
            case 125:
                keyboard.sendKeyWithModifiers(27, 1, sessionTerminate);
                break;
            // 126 on key 41 is the highest code point this table accepts.
            case 126:
                keyboard.sendKeyWithModifiers(41, 1, sessionTerminate);
                break;
            // Digits, letters and any other unlisted code point return false here without sending.
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
