/*
 * Turns a character code into key events for a remote desktop keyboard under one fixed layout,
 * identified by a constant id and name. sendKeyChar and sendShiftedKeyChar each switch on the code
 * and make one sendKeyWithModifiers call with a key number, a modifier value and the caller's
 * press/release flag, returning true. Codes they do not list send nothing and return false. The
 * two switches are independent: '.', '^' and '`' appear in both on the same key but with modifier
 * 0 in one and 1 in the other. No fields exist, so the outcome depends only on the code and the
 * method chosen.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class CanadianFrenchLayout extends KeyboardLayout {
   /**
    * Constant id 4105, which is 0x1009 in hex. CanadianMultilingualLayout returns 69641 (0x11009),
    * which differs only in the 0x10000 bit.
    */
   @Override
   public final int getLayoutId() {
      return 4105;
   }

   @Override
   public final String getLayoutName() {
      return "Canadian French";
   }

   /**
    * Each letter uses one key for both cases: a lowercase code in 97–122 and its uppercase partner
    * in 65–90 go to the same key, and the uppercase one adds modifier 1. For example, 'a' (97) and
    * 'A' (65) both use key 30. The down flag is forwarded unchanged, so a call with the same ch
    * and down false releases exactly what the press sent.
    */
   @Override
   public final boolean sendKeyChar(RdpKeyboard keyboard, int ch, boolean down) throws RdplibException, InterruptedException {
      // Cleared only by the default branch. An exception from sendKeyWithModifiers skips the
      // return entirely, so true means a send was issued and did not throw.
      boolean result = true;
      switch(ch) {
      case 32:
         keyboard.sendKeyWithModifiers(57, 0, down);
         break;
      // '#' (35) uses key 41 with modifier 0. In sendShiftedKeyChar the same key carries '|' (124)
      // with 1 and '\' (92) with 32.
      case 35:
         keyboard.sendKeyWithModifiers(41, 0, down);
         break;
      case 44:
         keyboard.sendKeyWithModifiers(51, 0, down);
         break;
      case 45:
         keyboard.sendKeyWithModifiers(12, 0, down);
         break;
      case 46:
         keyboard.sendKeyWithModifiers(52, 0, down);
         break;
      case 48:
         keyboard.sendKeyWithModifiers(11, 0, down);
         break;
      case 49:
         keyboard.sendKeyWithModifiers(2, 0, down);
         break;
      case 50:
         keyboard.sendKeyWithModifiers(3, 0, down);
         break;
      case 51:
         keyboard.sendKeyWithModifiers(4, 0, down);
         break;
      case 52:
         keyboard.sendKeyWithModifiers(5, 0, down);
         break;
      case 53:
         keyboard.sendKeyWithModifiers(6, 0, down);
         break;
      case 54:
         keyboard.sendKeyWithModifiers(7, 0, down);
         break;
      case 55:
         keyboard.sendKeyWithModifiers(8, 0, down);
         break;
      case 56:
         keyboard.sendKeyWithModifiers(9, 0, down);
         break;
      case 57:
         keyboard.sendKeyWithModifiers(10, 0, down);
         break;
      case 59:
         keyboard.sendKeyWithModifiers(39, 0, down);
         break;
      // '<' (60) uses key 43 with 0. '>' (62) with 1 and '}' (125) with 32 share that key but are
      // only in sendShiftedKeyChar.
      case 60:
         keyboard.sendKeyWithModifiers(43, 0, down);
         break;
      case 61:
         keyboard.sendKeyWithModifiers(13, 0, down);
         break;
      // The uppercase A–Z are listed in this method, not in sendShiftedKeyChar, even though they
      // carry modifier 1.
      case 65:
         keyboard.sendKeyWithModifiers(30, 1, down);
         break;
      case 66:
         keyboard.sendKeyWithModifiers(48, 1, down);
         break;
      case 67:
         keyboard.sendKeyWithModifiers(46, 1, down);
         break;
      case 68:
         keyboard.sendKeyWithModifiers(32, 1, down);
         break;
      case 69:
         keyboard.sendKeyWithModifiers(18, 1, down);
         break;
      case 70:
         keyboard.sendKeyWithModifiers(33, 1, down);
         break;
      case 71:
         keyboard.sendKeyWithModifiers(34, 1, down);
         break;
      case 72:
         keyboard.sendKeyWithModifiers(35, 1, down);
         break;
      case 73:
         keyboard.sendKeyWithModifiers(23, 1, down);
         break;
      case 74:
         keyboard.sendKeyWithModifiers(36, 1, down);
         break;
      case 75:
         keyboard.sendKeyWithModifiers(37, 1, down);
         break;
      case 76:
         keyboard.sendKeyWithModifiers(38, 1, down);
         break;
      case 77:
         keyboard.sendKeyWithModifiers(50, 1, down);
         break;
      case 78:
         keyboard.sendKeyWithModifiers(49, 1, down);
         break;
      case 79:
         keyboard.sendKeyWithModifiers(24, 1, down);
         break;
      case 80:
         keyboard.sendKeyWithModifiers(25, 1, down);
         break;
      case 81:
         keyboard.sendKeyWithModifiers(16, 1, down);
         break;
      case 82:
         keyboard.sendKeyWithModifiers(19, 1, down);
         break;
      case 83:
         keyboard.sendKeyWithModifiers(31, 1, down);
         break;
      case 84:
         keyboard.sendKeyWithModifiers(20, 1, down);
         break;
      case 85:
         keyboard.sendKeyWithModifiers(22, 1, down);
         break;
      case 86:
         keyboard.sendKeyWithModifiers(47, 1, down);
         break;
      case 87:
         keyboard.sendKeyWithModifiers(17, 1, down);
         break;
      case 88:
         keyboard.sendKeyWithModifiers(45, 1, down);
         break;
      case 89:
         keyboard.sendKeyWithModifiers(21, 1, down);
         break;
      case 90:
         keyboard.sendKeyWithModifiers(44, 1, down);
         break;
      // '^' (94) and '`' (96) appear here with modifier 0 and again in sendShiftedKeyChar with
      // modifier 1 on the same keys, 26 and 40.
      case 94:
         keyboard.sendKeyWithModifiers(26, 0, down);
         break;
      case 96:
         keyboard.sendKeyWithModifiers(40, 0, down);
         break;
      case 97:
         keyboard.sendKeyWithModifiers(30, 0, down);
         break;
      case 98:
         keyboard.sendKeyWithModifiers(48, 0, down);
         break;
      case 99:
         keyboard.sendKeyWithModifiers(46, 0, down);
         break;
      case 100:
         keyboard.sendKeyWithModifiers(32, 0, down);
         break;
      case 101:
         keyboard.sendKeyWithModifiers(18, 0, down);
         break;
      case 102:
         keyboard.sendKeyWithModifiers(33, 0, down);
         break;
      case 103:
         keyboard.sendKeyWithModifiers(34, 0, down);
         break;
      case 104:
         keyboard.sendKeyWithModifiers(35, 0, down);
         break;
      case 105:
         keyboard.sendKeyWithModifiers(23, 0, down);
         break;
      case 106:
         keyboard.sendKeyWithModifiers(36, 0, down);
         break;
      case 107:
         keyboard.sendKeyWithModifiers(37, 0, down);
         break;
      case 108:
         keyboard.sendKeyWithModifiers(38, 0, down);
         break;
      case 109:
         keyboard.sendKeyWithModifiers(50, 0, down);
         break;
      case 110:
         keyboard.sendKeyWithModifiers(49, 0, down);
         break;
      case 111:
         keyboard.sendKeyWithModifiers(24, 0, down);
         break;
      case 112:
         keyboard.sendKeyWithModifiers(25, 0, down);
         break;
      case 113:
         keyboard.sendKeyWithModifiers(16, 0, down);
         break;
      case 114:
         keyboard.sendKeyWithModifiers(19, 0, down);
         break;
      case 115:
         keyboard.sendKeyWithModifiers(31, 0, down);
         break;
      case 116:
         keyboard.sendKeyWithModifiers(20, 0, down);
         break;
      case 117:
         keyboard.sendKeyWithModifiers(22, 0, down);
         break;
      case 118:
         keyboard.sendKeyWithModifiers(47, 0, down);
         break;
      case 119:
         keyboard.sendKeyWithModifiers(17, 0, down);
         break;
      case 120:
         keyboard.sendKeyWithModifiers(45, 0, down);
         break;
      case 121:
         keyboard.sendKeyWithModifiers(21, 0, down);
         break;
      case 122:
         keyboard.sendKeyWithModifiers(44, 0, down);
         break;
      // '«' (171) is key 86 with 0. The same key gives '»' (187) with 1 and '°' (176) with 32 in
      // sendShiftedKeyChar.
      case 171:
         keyboard.sendKeyWithModifiers(86, 0, down);
         break;
      // The cedilla (184) is key 27 with 0. Key 27 also carries the diaeresis (168) with 1 and ']'
      // (93) with 32, both in the other method.
      case 184:
         keyboard.sendKeyWithModifiers(27, 0, down);
         break;
      // 'é' (233) is key 53 with 0. Unlike A–Z, its uppercase 'É' (201, modifier 1) and the acute
      // accent (180, modifier 32) are listed only in sendShiftedKeyChar, so this method returns
      // false for them.
      case 233:
         keyboard.sendKeyWithModifiers(53, 0, down);
         break;
      // Any unlisted code ends here, including the symbols handled only by sendShiftedKeyChar,
      // such as '!'. Nothing is sent and the method returns false.
      default:
         result = false;
      }

      return result;
   }

   /**
    * Every entry uses modifier 1 or 32. Modifier 32 puts one extra character on each key from 2 to
    * 13. For example, '±' (177) is on key 2, '@' (64) on key 3, '£' (163) on key 4, '²' (178) on
    * key 9, and '¼', '½', '¾' (188–190) on keys 11 to 13.
    */
   @Override
   public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int ch, boolean down) throws RdplibException, InterruptedException {
      boolean result = true;
      switch(ch) {
      // The modifier-1 digit-row characters run '!' on 2, '"' on 3, '/' on 4, '$' on 5, '%' on 6,
      // '?' on 7, '&' on 8, '*' on 9, '(' on 10 and ')' on 11.
      case 33:
         keyboard.sendKeyWithModifiers(2, 1, down);
         break;
      case 34:
         keyboard.sendKeyWithModifiers(3, 1, down);
         break;
      case 36:
         keyboard.sendKeyWithModifiers(5, 1, down);
         break;
      case 37:
         keyboard.sendKeyWithModifiers(6, 1, down);
         break;
      case 38:
         keyboard.sendKeyWithModifiers(8, 1, down);
         break;
      case 39:
         keyboard.sendKeyWithModifiers(51, 1, down);
         break;
      case 40:
         keyboard.sendKeyWithModifiers(10, 1, down);
         break;
      case 41:
         keyboard.sendKeyWithModifiers(11, 1, down);
         break;
      case 42:
         keyboard.sendKeyWithModifiers(9, 1, down);
         break;
      case 43:
         keyboard.sendKeyWithModifiers(13, 1, down);
         break;
      case 46:
         keyboard.sendKeyWithModifiers(52, 1, down);
         break;
      case 47:
         keyboard.sendKeyWithModifiers(4, 1, down);
         break;
      case 58:
         keyboard.sendKeyWithModifiers(39, 1, down);
         break;
      case 62:
         keyboard.sendKeyWithModifiers(43, 1, down);
         break;
      case 63:
         keyboard.sendKeyWithModifiers(7, 1, down);
         break;
      // '@' uses modifier 32 on key 3. That key also carries '2' with 0 here and '"' (34) with 1.
      case 64:
         keyboard.sendKeyWithModifiers(3, 32, down);
         break;
      // The square brackets use modifier 32 on keys 26 and 27, and the braces use it on keys 40
      // and 43. These keys carry '^', the cedilla, '`' and '<' with modifier 0.
      case 91:
         keyboard.sendKeyWithModifiers(26, 32, down);
         break;
      case 92:
         keyboard.sendKeyWithModifiers(41, 32, down);
         break;
      case 93:
         keyboard.sendKeyWithModifiers(27, 32, down);
         break;
      case 94:
         keyboard.sendKeyWithModifiers(26, 1, down);
         break;
      case 95:
         keyboard.sendKeyWithModifiers(12, 1, down);
         break;
      case 96:
         keyboard.sendKeyWithModifiers(40, 1, down);
         break;
      case 123:
         keyboard.sendKeyWithModifiers(40, 32, down);
         break;
      case 124:
         keyboard.sendKeyWithModifiers(41, 1, down);
         break;
      case 125:
         keyboard.sendKeyWithModifiers(43, 32, down);
         break;
      case 126:
         keyboard.sendKeyWithModifiers(39, 32, down);
         break;
      case 162:
         keyboard.sendKeyWithModifiers(5, 32, down);
         break;
      case 163:
         keyboard.sendKeyWithModifiers(4, 32, down);
         break;
      case 164:
         keyboard.sendKeyWithModifiers(6, 32, down);
         break;
      case 166:
         keyboard.sendKeyWithModifiers(8, 32, down);
         break;
      case 167:
         keyboard.sendKeyWithModifiers(24, 32, down);
         break;
      case 168:
         keyboard.sendKeyWithModifiers(27, 1, down);
         break;
      case 172:
         keyboard.sendKeyWithModifiers(7, 32, down);
         break;
      case 173:
         keyboard.sendKeyWithModifiers(52, 32, down);
         break;
      case 175:
         keyboard.sendKeyWithModifiers(51, 32, down);
         break;
      case 176:
         keyboard.sendKeyWithModifiers(86, 32, down);
         break;
      case 177:
         keyboard.sendKeyWithModifiers(2, 32, down);
         break;
      case 178:
         keyboard.sendKeyWithModifiers(9, 32, down);
         break;
      case 179:
         keyboard.sendKeyWithModifiers(10, 32, down);
         break;
      case 180:
         keyboard.sendKeyWithModifiers(53, 32, down);
         break;
      case 181:
         keyboard.sendKeyWithModifiers(50, 32, down);
         break;
      case 182:
         keyboard.sendKeyWithModifiers(25, 32, down);
         break;
      case 187:
         keyboard.sendKeyWithModifiers(86, 1, down);
         break;
      case 188:
         keyboard.sendKeyWithModifiers(11, 32, down);
         break;
      case 189:
         keyboard.sendKeyWithModifiers(12, 32, down);
         break;
      case 190:
         keyboard.sendKeyWithModifiers(13, 32, down);
         break;
      case 201:
         keyboard.sendKeyWithModifiers(53, 1, down);
         break;
      // This is reached for any code not listed. It returns false without sending a key event.
      default:
         result = false;
      }

      return result;
   }
}
