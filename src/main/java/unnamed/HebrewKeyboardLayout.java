/*
 * Maps characters to RdpKeyboard calls for a second layout with the same two-method shape.
 * sendKeyChar sends values 32 to 61 and 91 to 93 with modifier 0, values 65 to 90 with modifier 1,
 * and values 1488 to 1514 with modifier 0. sendShiftedKeyChar covers the rest using modifier
 * values 1, 2 and 32, or sendKey calls that take no modifier argument. Unlike the German tables,
 * the two methods overlap on eight values (32, 39, 44, 46, 47, 59, 91 and 93) and send different
 * keys for them, so the method a caller tries first decides what is typed.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Like the German layout, this class has no fields. Every mapping is a case label plus arguments,
 * so supporting another character means adding a case to one of the two methods and checking that
 * the other method does not already match it.
 */
public final class HebrewKeyboardLayout extends KeyboardLayout {
    /**
     * Returns the constant 1037 on every call, independent of any keyboard or state.
     */
    @Override
    public final int getLayoutId() {
        return 1037;
    }

    /**
     * A display string that nothing here reads, so it has no effect on the keys sent.
     */
    @Override
    public final String getLayoutName() {
        return "Hebrew";
    }

    // Returns false if the character is not mapped by this layout.
    @Override
    public final boolean sendKeyChar(RdpKeyboard keyboard, int character, boolean pressed) throws RdplibException, InterruptedException {
        // Cleared only in the default branch, so a true result means a case matched and one
        // keyboard call completed without throwing.
        boolean handled = true;
        // Every case here uses modifier 0 except 65 to 90, which use 1. There are no cases for 97
        // to 122, and sendShiftedKeyChar has none either, so those values return false from both
        // methods.
        switch(character) {
            case 32:
                keyboard.sendKeyWithModifiers(57, 0, pressed);
                break;
            // 39 sends (17, 0) here, but sendShiftedKeyChar sends sendKey(40) for the same value.
            // Both tables match 39, so the key typed depends on which method the caller uses.
            case 39:
                keyboard.sendKeyWithModifiers(17, 0, pressed);
                break;
            case 44:
                keyboard.sendKeyWithModifiers(40, 0, pressed);
                break;
            // 45 and 61 use keys 12 and 13, which sendShiftedKeyChar reuses with modifier 1 for 95
            // and 43.
            case 45:
                keyboard.sendKeyWithModifiers(12, 0, pressed);
                break;
            case 46:
                keyboard.sendKeyWithModifiers(53, 0, pressed);
                break;
            case 47:
                keyboard.sendKeyWithModifiers(16, 0, pressed);
                break;
            // These use the same key codes as the German table: 48 sends key 11, and 49 through 57
            // send keys 2 through 10.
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
            // 59 sends key 41 unmodified. sendShiftedKeyChar also matches 59, but sends
            // sendKey(39) instead, and it uses key 41 for 126 with modifier 1 and for 1456 through
            // sendKey.
            case 59:
                keyboard.sendKeyWithModifiers(41, 0, pressed);
                break;
            case 61:
                keyboard.sendKeyWithModifiers(13, 0, pressed);
                break;
            // 65 to 90 use modifier 1 on keys that cases in the 1488 to 1514 block use with
            // modifier 0. For example, 65 sends (30, 1) and 1513 sends (30, 0).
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
            // 89 and 90 send keys 21 and 44, the reverse of the German table. Key 21 is also
            // 1496's key and key 44 is 1494's, both unmodified.
            case 89:
                keyboard.sendKeyWithModifiers(21, 1, pressed);
                break;
            case 90:
                keyboard.sendKeyWithModifiers(44, 1, pressed);
                break;
            // 91, 92 and 93 go out unmodified on keys 27, 43 and 26. sendShiftedKeyChar sends 91
            // and 93 on the swapped pair, keys 26 and 27, through sendKey.
            case 91:
                keyboard.sendKeyWithModifiers(27, 0, pressed);
                break;
            case 92:
                keyboard.sendKeyWithModifiers(43, 0, pressed);
                break;
            case 93:
                keyboard.sendKeyWithModifiers(26, 0, pressed);
                break;
            // Each of the 27 values from 1488 to 1514 has its own key with modifier 0, and no two
            // of them share a key. Changing one key code here can make two values in this block
            // collide.
            case 1488:
                keyboard.sendKeyWithModifiers(20, 0, pressed);
                break;
            case 1489:
                keyboard.sendKeyWithModifiers(46, 0, pressed);
                break;
            case 1490:
                keyboard.sendKeyWithModifiers(32, 0, pressed);
                break;
            case 1491:
                keyboard.sendKeyWithModifiers(31, 0, pressed);
                break;
            case 1492:
                keyboard.sendKeyWithModifiers(47, 0, pressed);
                break;
            case 1493:
                keyboard.sendKeyWithModifiers(22, 0, pressed);
                break;
            case 1494:
                keyboard.sendKeyWithModifiers(44, 0, pressed);
                break;
            case 1495:
                keyboard.sendKeyWithModifiers(36, 0, pressed);
                break;
            case 1496:
                keyboard.sendKeyWithModifiers(21, 0, pressed);
                break;
            case 1497:
                keyboard.sendKeyWithModifiers(35, 0, pressed);
                break;
            case 1498:
                keyboard.sendKeyWithModifiers(38, 0, pressed);
                break;
            case 1499:
                keyboard.sendKeyWithModifiers(33, 0, pressed);
                break;
            case 1500:
                keyboard.sendKeyWithModifiers(37, 0, pressed);
                break;
            case 1501:
                keyboard.sendKeyWithModifiers(24, 0, pressed);
                break;
            case 1502:
                keyboard.sendKeyWithModifiers(49, 0, pressed);
                break;
            case 1503:
                keyboard.sendKeyWithModifiers(23, 0, pressed);
                break;
            case 1504:
                keyboard.sendKeyWithModifiers(48, 0, pressed);
                break;
            case 1505:
                keyboard.sendKeyWithModifiers(45, 0, pressed);
                break;
            case 1506:
                keyboard.sendKeyWithModifiers(34, 0, pressed);
                break;
            case 1507:
                keyboard.sendKeyWithModifiers(39, 0, pressed);
                break;
            case 1508:
                keyboard.sendKeyWithModifiers(25, 0, pressed);
                break;
            case 1509:
                keyboard.sendKeyWithModifiers(52, 0, pressed);
                break;
            case 1510:
                keyboard.sendKeyWithModifiers(50, 0, pressed);
                break;
            case 1511:
                keyboard.sendKeyWithModifiers(18, 0, pressed);
                break;
            case 1512:
                keyboard.sendKeyWithModifiers(19, 0, pressed);
                break;
            case 1513:
                keyboard.sendKeyWithModifiers(30, 0, pressed);
                break;
            case 1514:
                keyboard.sendKeyWithModifiers(51, 0, pressed);
                break;
            // Any value outside these cases returns false with no keyboard call; this includes 97
            // to 122 and anything negative.
            default:
                handled = false;
        }

        return handled;
    }

    // Returns false if the character is not mapped by this layout.
    @Override
    public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int character, boolean pressed) throws RdplibException, InterruptedException {
        // Same flag rule as sendKeyChar: false only when no case matches.
        boolean handled = true;
        // This table mixes three call forms: sendKeyWithModifiers with modifier 1, 2 or 32, and
        // sendKey with only a key code and the pressed flag. Any modifier handling for the sendKey
        // form is left to RdpKeyboard.
        switch(character) {
            // 28 is the lowest value in either Hebrew method. It is one of only three cases with
            // modifier 2, together with 8206 and 8207.
            case 28:
                keyboard.sendKeyWithModifiers(43, 2, pressed);
                break;
            // 32 is matched here with modifier 1 on key 57, while sendKeyChar sends it on the same
            // key with modifier 0.
            case 32:
                keyboard.sendKeyWithModifiers(57, 1, pressed);
                break;
            case 33:
                keyboard.sendKeyWithModifiers(2, 1, pressed);
                break;
            case 34:
                keyboard.sendKeyWithModifiers(40, 1, pressed);
                break;
            case 35:
                keyboard.sendKeyWithModifiers(4, 1, pressed);
                break;
            case 36:
                keyboard.sendKeyWithModifiers(5, 1, pressed);
                break;
            case 37:
                keyboard.sendKeyWithModifiers(6, 1, pressed);
                break;
            case 38:
                keyboard.sendKeyWithModifiers(8, 1, pressed);
                break;
            // 39, 44, 47 and 59 go through sendKey on keys 40, 51, 53 and 39. These are the keys
            // that sendKeyChar uses with modifier 0 for 44, 1514, 46 and 1507.
            case 39:
                keyboard.sendKey(40, pressed);
                break;
            case 40:
                keyboard.sendKeyWithModifiers(11, 1, pressed);
                break;
            case 41:
                keyboard.sendKeyWithModifiers(10, 1, pressed);
                break;
            case 42:
                keyboard.sendKeyWithModifiers(9, 1, pressed);
                break;
            case 43:
                keyboard.sendKeyWithModifiers(13, 1, pressed);
                break;
            case 44:
                keyboard.sendKey(51, pressed);
                break;
            // 46 is the only case on key 83 and is sent with modifier 1. sendKeyChar sends the
            // same value on key 53 instead.
            case 46:
                keyboard.sendKeyWithModifiers(83, 1, pressed);
                break;
            case 47:
                keyboard.sendKey(53, pressed);
                break;
            case 58:
                keyboard.sendKeyWithModifiers(39, 1, pressed);
                break;
            case 59:
                keyboard.sendKey(39, pressed);
                break;
            case 60:
                keyboard.sendKeyWithModifiers(52, 1, pressed);
                break;
            case 62:
                keyboard.sendKeyWithModifiers(51, 1, pressed);
                break;
            case 63:
                keyboard.sendKeyWithModifiers(53, 1, pressed);
                break;
            // 64 sends (3, 1) on the key that 50 uses unmodified; the German table sends 64 on key
            // 16 with modifier 32.
            case 64:
                keyboard.sendKeyWithModifiers(3, 1, pressed);
                break;
            case 91:
                keyboard.sendKey(26, pressed);
                break;
            case 93:
                keyboard.sendKey(27, pressed);
                break;
            case 94:
                keyboard.sendKeyWithModifiers(7, 1, pressed);
                break;
            case 95:
                keyboard.sendKeyWithModifiers(12, 1, pressed);
                break;
            // 123 to 126 use keys 27, 43, 26 and 41 with modifier 1. These are the keys
            // sendKeyChar uses unmodified for 91, 92, 93 and 59.
            case 123:
                keyboard.sendKeyWithModifiers(27, 1, pressed);
                break;
            case 124:
                keyboard.sendKeyWithModifiers(43, 1, pressed);
                break;
            case 125:
                keyboard.sendKeyWithModifiers(26, 1, pressed);
                break;
            case 126:
                keyboard.sendKeyWithModifiers(41, 1, pressed);
                break;
            // The values from 1456 to 1474, except 1466, 1469, 1470 and 1472, are matched here.
            // All of them go through sendKey on keys 41, 2 to 9, 12, 43, 13, 11 and 10 in case
            // order, except 1471, which uses key 12 with modifier 32.
            case 1456:
                keyboard.sendKey(41, pressed);
                break;
            case 1457:
                keyboard.sendKey(2, pressed);
                break;
            case 1458:
                keyboard.sendKey(3, pressed);
                break;
            case 1459:
                keyboard.sendKey(4, pressed);
                break;
            case 1460:
                keyboard.sendKey(5, pressed);
                break;
            case 1461:
                keyboard.sendKey(6, pressed);
                break;
            case 1462:
                keyboard.sendKey(7, pressed);
                break;
            case 1463:
                keyboard.sendKey(8, pressed);
                break;
            case 1464:
                keyboard.sendKey(9, pressed);
                break;
            case 1465:
                keyboard.sendKey(12, pressed);
                break;
            case 1467:
                keyboard.sendKey(43, pressed);
                break;
            case 1468:
                keyboard.sendKey(13, pressed);
                break;
            case 1471:
                keyboard.sendKeyWithModifiers(12, 32, pressed);
                break;
            case 1473:
                keyboard.sendKey(11, pressed);
                break;
            case 1474:
                keyboard.sendKey(10, pressed);
                break;
            // 1520 to 1522 use modifier 32 on keys 22, 36 and 35, which sendKeyChar uses
            // unmodified for 1493, 1495 and 1497.
            case 1520:
                keyboard.sendKeyWithModifiers(22, 32, pressed);
                break;
            case 1521:
                keyboard.sendKeyWithModifiers(36, 32, pressed);
                break;
            case 1522:
                keyboard.sendKeyWithModifiers(35, 32, pressed);
                break;
            // 8206 and 8207 use modifier 2 on keys 26 and 27, the pair that 93 and 91 use
            // unmodified in sendKeyChar.
            case 8206:
                keyboard.sendKeyWithModifiers(26, 2, pressed);
                break;
            case 8207:
                keyboard.sendKeyWithModifiers(27, 2, pressed);
                break;
            // 8362 and 8364 both use modifier 32, on keys 5 and 18. The 8364 entry sends the same
            // key and modifier as the German table's 8364, and key 5 also carries 52, 36 and 1460
            // in other cases.
            case 8362:
                keyboard.sendKeyWithModifiers(5, 32, pressed);
                break;
            case 8364:
                keyboard.sendKeyWithModifiers(18, 32, pressed);
                break;
            // Values in neither table, such as 1466 or 8363, return false here without any
            // keyboard call.
            default:
                handled = false;
        }

        return handled;
    }
}
