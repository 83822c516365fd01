/*
 * Turns a single character into one call on an RdpKeyboard, using two fixed switch tables to
 * choose a key code and a modifier value. The caller's pressed flag is passed through unchanged.
 * sendKeyChar covers one set of characters and sendShiftedKeyChar a second set, and no value
 * appears in both, so the order in which a caller tries the two methods never changes what is
 * sent. Neither method keeps state between calls. Each call makes at most one keyboard call, and
 * an RdplibException or InterruptedException from that call ends the method before any result is
 * returned.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Holds no fields and overrides only the four members below, so all of the mapping lives in the
 * case labels and their arguments. An instance carries no per-keyboard data and can be reused for
 * any RdpKeyboard passed in.
 */
public final class GermanKeyboardLayout extends KeyboardLayout {
    /**
     * Returns the same constant on every call without looking at any keyboard or state; the Hebrew
     * layout returns 1037, so code that compares layouts by this value can tell the two apart.
     */
    @Override
    public final int getLayoutId() {
        return 1031;
    }

    /**
     * Only a display string: nothing in this class reads it back, so changing the text has no
     * effect on which keys are sent.
     */
    @Override
    public final String getLayoutName() {
        return "German";
    }

    // Returns false if the character is not mapped by this layout.
    @Override
    public final boolean sendKeyChar(RdpKeyboard keyboard, int character, boolean pressed) throws RdplibException, InterruptedException {
        // Starts true and is cleared only by the default branch. The result therefore tells
        // whether a case matched, not whether the keyboard accepted the key, because a failing
        // keyboard call throws instead of returning.
        boolean handled = true;
        // Each case makes exactly one call and breaks, so a given character sends the same key and
        // modifier on press and on release. For example, 44 becomes sendKeyWithModifiers(51, 0,
        // pressed) for both values of pressed. In this method the modifier argument is always 0 or
        // 1.
        switch(character) {
            case 32:
                keyboard.sendKeyWithModifiers(57, 0, pressed);
                break;
            case 35:
                keyboard.sendKeyWithModifiers(43, 0, pressed);
                break;
            case 43:
                keyboard.sendKeyWithModifiers(27, 0, pressed);
                break;
            case 44:
                keyboard.sendKeyWithModifiers(51, 0, pressed);
                break;
            case 45:
                keyboard.sendKeyWithModifiers(53, 0, pressed);
                break;
            case 46:
                keyboard.sendKeyWithModifiers(52, 0, pressed);
                break;
            // The ten values 48 to 57 map to keys 11 and then 2 to 10. 48 goes to key 11, and 49
            // through 57 go to keys 2 through 10 in order, so each step of 1 in the character adds
            // 1 to the key except at 48.
            case 48:
                keyboard.sendKeyWithModifiers(11, 0, pressed);
                break;
            case 49:
                keyboard.sendKeyWithModifiers(2, 0, pressed);
                break;
            case 50:
                keyboard.sendKeyWithModifiers(3, 0, pressed);
                break;
            case 51:
                keyboard.sendKeyWithModifiers(4, 0, pressed);
                break;
            case 52:
                keyboard.sendKeyWithModifiers(5, 0, pressed);
                break;
            case 53:
                keyboard.sendKeyWithModifiers(6, 0, pressed);
                break;
            case 54:
                keyboard.sendKeyWithModifiers(7, 0, pressed);
                break;
            case 55:
                keyboard.sendKeyWithModifiers(8, 0, pressed);
                break;
            case 56:
                keyboard.sendKeyWithModifiers(9, 0, pressed);
                break;
            case 57:
                keyboard.sendKeyWithModifiers(10, 0, pressed);
                break;
            case 60:
                keyboard.sendKeyWithModifiers(86, 0, pressed);
                break;
            // Cases 65 to 90 use exactly the key codes of cases 97 to 122 (the character minus
            // 32), with modifier 1 instead of 0. For example, 65 sends (30, 1) and 97 sends (30,
            // 0). Editing one member of such a pair without the other makes the two disagree.
            case 65:
                keyboard.sendKeyWithModifiers(30, 1, pressed);
                break;
            case 66:
                keyboard.sendKeyWithModifiers(48, 1, pressed);
                break;
            case 67:
                keyboard.sendKeyWithModifiers(46, 1, pressed);
                break;
            case 68:
                keyboard.sendKeyWithModifiers(32, 1, pressed);
                break;
            case 69:
                keyboard.sendKeyWithModifiers(18, 1, pressed);
                break;
            case 70:
                keyboard.sendKeyWithModifiers(33, 1, pressed);
                break;
            case 71:
                keyboard.sendKeyWithModifiers(34, 1, pressed);
                break;
            case 72:
                keyboard.sendKeyWithModifiers(35, 1, pressed);
                break;
            case 73:
                keyboard.sendKeyWithModifiers(23, 1, pressed);
                break;
            case 74:
                keyboard.sendKeyWithModifiers(36, 1, pressed);
                break;
            case 75:
                keyboard.sendKeyWithModifiers(37, 1, pressed);
                break;
            case 76:
                keyboard.sendKeyWithModifiers(38, 1, pressed);
                break;
            case 77:
                keyboard.sendKeyWithModifiers(50, 1, pressed);
                break;
            case 78:
                keyboard.sendKeyWithModifiers(49, 1, pressed);
                break;
            case 79:
                keyboard.sendKeyWithModifiers(24, 1, pressed);
                break;
            case 80:
                keyboard.sendKeyWithModifiers(25, 1, pressed);
                break;
            case 81:
                keyboard.sendKeyWithModifiers(16, 1, pressed);
                break;
            case 82:
                keyboard.sendKeyWithModifiers(19, 1, pressed);
                break;
            case 83:
                keyboard.sendKeyWithModifiers(31, 1, pressed);
                break;
            case 84:
                keyboard.sendKeyWithModifiers(20, 1, pressed);
                break;
            case 85:
                keyboard.sendKeyWithModifiers(22, 1, pressed);
                break;
            case 86:
                keyboard.sendKeyWithModifiers(47, 1, pressed);
                break;
            case 87:
                keyboard.sendKeyWithModifiers(17, 1, pressed);
                break;
            case 88:
                keyboard.sendKeyWithModifiers(45, 1, pressed);
                break;
            // 89 and 90 send keys 44 and 21, as 121 and 122 do further down. This is the reverse
            // of the Hebrew table, where 89 sends key 21 and 90 sends key 44.
            case 89:
                keyboard.sendKeyWithModifiers(44, 1, pressed);
                break;
            case 90:
                keyboard.sendKeyWithModifiers(21, 1, pressed);
                break;
            case 94:
                keyboard.sendKeyWithModifiers(41, 0, pressed);
                break;
            case 97:
                keyboard.sendKeyWithModifiers(30, 0, pressed);
                break;
            case 98:
                keyboard.sendKeyWithModifiers(48, 0, pressed);
                break;
            case 99:
                keyboard.sendKeyWithModifiers(46, 0, pressed);
                break;
            case 100:
                keyboard.sendKeyWithModifiers(32, 0, pressed);
                break;
            case 101:
                keyboard.sendKeyWithModifiers(18, 0, pressed);
                break;
            case 102:
                keyboard.sendKeyWithModifiers(33, 0, pressed);
                break;
            case 103:
                keyboard.sendKeyWithModifiers(34, 0, pressed);
                break;
            case 104:
                keyboard.sendKeyWithModifiers(35, 0, pressed);
                break;
            case 105:
                keyboard.sendKeyWithModifiers(23, 0, pressed);
                break;
            case 106:
                keyboard.sendKeyWithModifiers(36, 0, pressed);
                break;
            case 107:
                keyboard.sendKeyWithModifiers(37, 0, pressed);
                break;
            case 108:
                keyboard.sendKeyWithModifiers(38, 0, pressed);
                break;
            case 109:
                keyboard.sendKeyWithModifiers(50, 0, pressed);
                break;
            case 110:
                keyboard.sendKeyWithModifiers(49, 0, pressed);
                break;
            case 111:
                keyboard.sendKeyWithModifiers(24, 0, pressed);
                break;
            case 112:
                keyboard.sendKeyWithModifiers(25, 0, pressed);
                break;
            case 113:
                keyboard.sendKeyWithModifiers(16, 0, pressed);
                break;
            case 114:
                keyboard.sendKeyWithModifiers(19, 0, pressed);
                break;
            case 115:
                keyboard.sendKeyWithModifiers(31, 0, pressed);
                break;
            case 116:
                keyboard.sendKeyWithModifiers(20, 0, pressed);
                break;
            case 117:
                keyboard.sendKeyWithModifiers(22, 0, pressed);
                break;
            case 118:
                keyboard.sendKeyWithModifiers(47, 0, pressed);
                break;
            case 119:
                keyboard.sendKeyWithModifiers(17, 0, pressed);
                break;
            case 120:
                keyboard.sendKeyWithModifiers(45, 0, pressed);
                break;
            case 121:
                keyboard.sendKeyWithModifiers(44, 0, pressed);
                break;
            case 122:
                keyboard.sendKeyWithModifiers(21, 0, pressed);
                break;
            // The values above 127 (180, 223, 228, 246 and 252) also use modifier 0, so in this
            // method modifier 1 appears only for 65 to 90.
            case 180:
                keyboard.sendKeyWithModifiers(13, 0, pressed);
                break;
            case 223:
                keyboard.sendKeyWithModifiers(12, 0, pressed);
                break;
            case 228:
                keyboard.sendKeyWithModifiers(40, 0, pressed);
                break;
            case 246:
                keyboard.sendKeyWithModifiers(39, 0, pressed);
                break;
            case 252:
                keyboard.sendKeyWithModifiers(26, 0, pressed);
                break;
            // Any other value, including negative numbers and every value handled by
            // sendShiftedKeyChar, reaches this branch without touching the keyboard, so a false
            // result means nothing was sent.
            default:
                handled = false;
        }

        return handled;
    }

    // Returns false if the character is not mapped by this layout.
    @Override
    public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int character, boolean pressed) throws RdplibException, InterruptedException {
        // Follows the same pattern as sendKeyChar: the flag stays true unless no case matches.
        boolean handled = true;
        // Cases here use modifier 1 or 32 and never 0, and none of them also appears in
        // sendKeyChar. At most one of the two methods returns true for a given value.
        switch(character) {
            // Several entries reuse key codes from sendKeyChar with modifier 1 instead of 0. For
            // example, 33 sends (2, 1) where 49 in sendKeyChar sends (2, 0), and 47 sends (8, 1)
            // on the key that 55 uses unmodified.
            case 33:
                keyboard.sendKeyWithModifiers(2, 1, pressed);
                break;
            case 34:
                keyboard.sendKeyWithModifiers(3, 1, pressed);
                break;
            case 36:
                keyboard.sendKeyWithModifiers(5, 1, pressed);
                break;
            case 37:
                keyboard.sendKeyWithModifiers(6, 1, pressed);
                break;
            case 38:
                keyboard.sendKeyWithModifiers(7, 1, pressed);
                break;
            case 39:
                keyboard.sendKeyWithModifiers(43, 1, pressed);
                break;
            case 40:
                keyboard.sendKeyWithModifiers(9, 1, pressed);
                break;
            case 41:
                keyboard.sendKeyWithModifiers(10, 1, pressed);
                break;
            case 42:
                keyboard.sendKeyWithModifiers(27, 1, pressed);
                break;
            case 47:
                keyboard.sendKeyWithModifiers(8, 1, pressed);
                break;
            case 58:
                keyboard.sendKeyWithModifiers(52, 1, pressed);
                break;
            case 59:
                keyboard.sendKeyWithModifiers(51, 1, pressed);
                break;
            case 61:
                keyboard.sendKeyWithModifiers(11, 1, pressed);
                break;
            case 62:
                keyboard.sendKeyWithModifiers(86, 1, pressed);
                break;
            case 63:
                keyboard.sendKeyWithModifiers(12, 1, pressed);
                break;
            // This is the first entry with modifier 32. It shares key 16 with 81 and 113 in
            // sendKeyChar, which use modifiers 1 and 0, so these three characters differ only in
            // the modifier value.
            case 64:
                keyboard.sendKeyWithModifiers(16, 32, pressed);
                break;
            // 91, 93, 123 and 125 use keys 9, 10, 8 and 11 with modifier 32. These are the same
            // keys that 56, 57, 55 and 48 use unmodified in sendKeyChar.
            case 91:
                keyboard.sendKeyWithModifiers(9, 32, pressed);
                break;
            // Key 12 is used in three ways: 223 unmodified in sendKeyChar, 63 with modifier 1 and
            // 92 with modifier 32 here.
            case 92:
                keyboard.sendKeyWithModifiers(12, 32, pressed);
                break;
            case 93:
                keyboard.sendKeyWithModifiers(10, 32, pressed);
                break;
            case 95:
                keyboard.sendKeyWithModifiers(53, 1, pressed);
                break;
            case 96:
                keyboard.sendKeyWithModifiers(13, 1, pressed);
                break;
            case 123:
                keyboard.sendKeyWithModifiers(8, 32, pressed);
                break;
            // Key 86 likewise carries three characters: 60 at modifier 0 in sendKeyChar, and 62 at
            // 1 and 124 at 32 here.
            case 124:
                keyboard.sendKeyWithModifiers(86, 32, pressed);
                break;
            case 125:
                keyboard.sendKeyWithModifiers(11, 32, pressed);
                break;
            case 126:
                keyboard.sendKeyWithModifiers(27, 32, pressed);
                break;
            case 167:
                keyboard.sendKeyWithModifiers(4, 1, pressed);
                break;
            case 176:
                keyboard.sendKeyWithModifiers(41, 1, pressed);
                break;
            // 178 and 179 use modifier 32 on keys 3 and 4. 34 and 167 use the same two keys with
            // modifier 1, and 50 and 51 use them with 0.
            case 178:
                keyboard.sendKeyWithModifiers(3, 32, pressed);
                break;
            case 179:
                keyboard.sendKeyWithModifiers(4, 32, pressed);
                break;
            case 181:
                keyboard.sendKeyWithModifiers(50, 32, pressed);
                break;
            case 196:
                keyboard.sendKeyWithModifiers(40, 1, pressed);
                break;
            case 214:
                keyboard.sendKeyWithModifiers(39, 1, pressed);
                break;
            case 220:
                keyboard.sendKeyWithModifiers(26, 1, pressed);
                break;
            // 8364 is the only value above 255 in either German method. It sends key 18 with
            // modifier 32, the key that 69 and 101 send with modifiers 1 and 0.
            case 8364:
                keyboard.sendKeyWithModifiers(18, 32, pressed);
                break;
            // Values missing from this table, including everything sendKeyChar handles, leave the
            // keyboard untouched and make the method return false.
            default:
                handled = false;
        }

        return handled;
    }
}
