/*
 * Turns one character code at a time into key events for a remote desktop keyboard under one fixed
 * layout, which is reported through a constant id and display name. sendKeyChar and
 * sendShiftedKeyChar each switch on the code and make exactly one sendKeyWithModifiers call with a
 * key number, a modifier value and the caller's press/release flag, then return true. A code a
 * method does not list sends nothing and returns false. The class has no fields, so the outcome
 * depends only on the code and on which of the two methods is called.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ArabicLayout extends KeyboardLayout {
   /**
    * Constant id 66561 (0x10401 in hex), the same for every instance.
    */
   @Override
   public final int getLayoutId() {
      return 66561;
   }

   @Override
   public final String getLayoutName() {
      return "Arabic";
   }

   /**
    * Not every entry uses modifier 0: several characters share a key and differ only in the
    * modifier value. For example, 1575 is key 35 with 0 while 1571 is key 35 with 1, and 1574 is
    * key 44 with 0 while '~' (126) is key 44 with 1. The down flag is passed through unchanged and
    * the mapping is fixed, so a later call with the same ch and down false releases exactly the
    * key and modifiers that the press sent.
    */
   @Override
   public final boolean sendKeyChar(RdpKeyboard keyboard, int ch, boolean down) throws RdplibException, InterruptedException {
      // Starts as true, so each matched case needs only its call and a break; only the default
      // branch clears it. If sendKeyWithModifiers throws, the exception leaves before the return,
      // so a failed send never yields true.
      boolean result = true;
      switch(ch) {
      case 32:
         keyboard.sendKeyWithModifiers(57, 0, down);
         break;
      case 45:
         keyboard.sendKeyWithModifiers(12, 0, down);
         break;
      // '.' (46) goes to key 83 here but to key 52 with modifier 1 in sendShiftedKeyChar, so the
      // key sent for a period depends on which method is used.
      case 46:
         keyboard.sendKeyWithModifiers(83, 0, down);
         break;
      case 47:
         keyboard.sendKeyWithModifiers(38, 1, down);
         break;
      // The digits form a run: '1' through '9' go to keys 2 through 10, and '0' goes to key 11,
      // all with modifier 0.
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
      case 61:
         keyboard.sendKeyWithModifiers(13, 0, down);
         break;
      case 62:
         keyboard.sendKeyWithModifiers(41, 0, down);
         break;
      case 91:
         keyboard.sendKeyWithModifiers(33, 1, down);
         break;
      case 92:
         keyboard.sendKeyWithModifiers(30, 1, down);
         break;
      case 93:
         keyboard.sendKeyWithModifiers(32, 1, down);
         break;
      case 126:
         keyboard.sendKeyWithModifiers(44, 1, down);
         break;
      case 215:
         keyboard.sendKeyWithModifiers(24, 1, down);
         break;
      case 247:
         keyboard.sendKeyWithModifiers(23, 1, down);
         break;
      // The Arabic comma (1548) and semicolon (1563) reuse keys 37 and 25, which carry 1606 and
      // 1581 with modifier 0.
      case 1548:
         keyboard.sendKeyWithModifiers(37, 1, down);
         break;
      case 1563:
         keyboard.sendKeyWithModifiers(25, 1, down);
         break;
      case 1569:
         keyboard.sendKeyWithModifiers(45, 0, down);
         break;
      case 1570:
         keyboard.sendKeyWithModifiers(49, 1, down);
         break;
      case 1571:
         keyboard.sendKeyWithModifiers(35, 1, down);
         break;
      case 1572:
         keyboard.sendKeyWithModifiers(46, 0, down);
         break;
      case 1573:
         keyboard.sendKeyWithModifiers(21, 1, down);
         break;
      case 1574:
         keyboard.sendKeyWithModifiers(44, 0, down);
         break;
      case 1575:
         keyboard.sendKeyWithModifiers(35, 0, down);
         break;
      case 1576:
         keyboard.sendKeyWithModifiers(33, 0, down);
         break;
      case 1577:
         keyboard.sendKeyWithModifiers(50, 0, down);
         break;
      case 1578:
         keyboard.sendKeyWithModifiers(36, 0, down);
         break;
      case 1579:
         keyboard.sendKeyWithModifiers(18, 0, down);
         break;
      case 1580:
         keyboard.sendKeyWithModifiers(26, 0, down);
         break;
      case 1581:
         keyboard.sendKeyWithModifiers(25, 0, down);
         break;
      case 1582:
         keyboard.sendKeyWithModifiers(24, 0, down);
         break;
      case 1583:
         keyboard.sendKeyWithModifiers(27, 0, down);
         break;
      case 1584:
         keyboard.sendKeyWithModifiers(43, 0, down);
         break;
      case 1585:
         keyboard.sendKeyWithModifiers(47, 0, down);
         break;
      case 1586:
         keyboard.sendKeyWithModifiers(52, 0, down);
         break;
      case 1587:
         keyboard.sendKeyWithModifiers(31, 0, down);
         break;
      case 1588:
         keyboard.sendKeyWithModifiers(30, 0, down);
         break;
      case 1589:
         keyboard.sendKeyWithModifiers(17, 0, down);
         break;
      case 1590:
         keyboard.sendKeyWithModifiers(16, 0, down);
         break;
      case 1591:
         keyboard.sendKeyWithModifiers(40, 0, down);
         break;
      case 1592:
         keyboard.sendKeyWithModifiers(53, 0, down);
         break;
      case 1593:
         keyboard.sendKeyWithModifiers(22, 0, down);
         break;
      case 1594:
         keyboard.sendKeyWithModifiers(21, 0, down);
         break;
      case 1600:
         keyboard.sendKeyWithModifiers(86, 0, down);
         break;
      case 1601:
         keyboard.sendKeyWithModifiers(20, 0, down);
         break;
      case 1602:
         keyboard.sendKeyWithModifiers(19, 0, down);
         break;
      case 1603:
         keyboard.sendKeyWithModifiers(39, 0, down);
         break;
      case 1604:
         keyboard.sendKeyWithModifiers(34, 0, down);
         break;
      case 1605:
         keyboard.sendKeyWithModifiers(38, 0, down);
         break;
      case 1606:
         keyboard.sendKeyWithModifiers(37, 0, down);
         break;
      case 1607:
         keyboard.sendKeyWithModifiers(23, 0, down);
         break;
      case 1608:
         keyboard.sendKeyWithModifiers(51, 0, down);
         break;
      case 1609:
         keyboard.sendKeyWithModifiers(49, 0, down);
         break;
      case 1610:
         keyboard.sendKeyWithModifiers(32, 0, down);
         break;
      case 1611:
         keyboard.sendKeyWithModifiers(17, 1, down);
         break;
      case 1612:
         keyboard.sendKeyWithModifiers(19, 1, down);
         break;
      case 1614:
         keyboard.sendKeyWithModifiers(16, 1, down);
         break;
      case 1615:
         keyboard.sendKeyWithModifiers(18, 1, down);
         break;
      case 1616:
         keyboard.sendKeyWithModifiers(46, 1, down);
         break;
      // The left and right single quotation marks (8216, 8217) use modifier 1 on keys 22 and 50,
      // whose modifier-0 characters are 1593 and 1577.
      case 8216:
         keyboard.sendKeyWithModifiers(22, 1, down);
         break;
      case 8217:
         keyboard.sendKeyWithModifiers(50, 1, down);
         break;
      // Every code not listed lands here, including all Latin letters. Nothing is sent and the
      // method returns false.
      default:
         result = false;
      }

      return result;
   }

   /**
    * This is an independent second lookup whose entries use modifier values 1, 2, 3 and 32, never
    * 0. Space (32) and '.' (46) also appear in sendKeyChar. Space is key 57 with 0 there and key
    * 57 with 1 here.
    */
   @Override
   public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int ch, boolean down) throws RdplibException, InterruptedException {
      boolean result = true;
      switch(ch) {
      // Control codes 27, 28 and 29 are the only entries with modifier 2. They use keys 26, 40 and
      // 27, which carry 1580, 1591 and 1583 in sendKeyChar.
      case 27:
         keyboard.sendKeyWithModifiers(26, 2, down);
         break;
      case 28:
         keyboard.sendKeyWithModifiers(40, 2, down);
         break;
      case 29:
         keyboard.sendKeyWithModifiers(27, 2, down);
         break;
      case 32:
         keyboard.sendKeyWithModifiers(57, 1, down);
         break;
      case 33:
         keyboard.sendKeyWithModifiers(2, 1, down);
         break;
      case 34:
         keyboard.sendKeyWithModifiers(40, 1, down);
         break;
      case 35:
         keyboard.sendKeyWithModifiers(4, 1, down);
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
      case 40:
         keyboard.sendKeyWithModifiers(11, 1, down);
         break;
      case 41:
         keyboard.sendKeyWithModifiers(10, 1, down);
         break;
      case 42:
         keyboard.sendKeyWithModifiers(9, 1, down);
         break;
      case 43:
         keyboard.sendKeyWithModifiers(13, 1, down);
         break;
      case 44:
         keyboard.sendKeyWithModifiers(51, 1, down);
         break;
      case 46:
         keyboard.sendKeyWithModifiers(52, 1, down);
         break;
      case 58:
         keyboard.sendKeyWithModifiers(39, 1, down);
         break;
      case 60:
         keyboard.sendKeyWithModifiers(41, 1, down);
         break;
      case 64:
         keyboard.sendKeyWithModifiers(3, 1, down);
         break;
      case 94:
         keyboard.sendKeyWithModifiers(7, 1, down);
         break;
      case 95:
         keyboard.sendKeyWithModifiers(12, 1, down);
         break;
      case 123:
         keyboard.sendKeyWithModifiers(27, 1, down);
         break;
      case 124:
         keyboard.sendKeyWithModifiers(86, 1, down);
         break;
      case 125:
         keyboard.sendKeyWithModifiers(26, 1, down);
         break;
      // 164 is the only entry with modifier 32. It uses key 5, which also carries '4' with
      // modifier 0 and '$' (36) with modifier 1.
      case 164:
         keyboard.sendKeyWithModifiers(5, 32, down);
         break;
      case 1567:
         keyboard.sendKeyWithModifiers(53, 1, down);
         break;
      case 1617:
         keyboard.sendKeyWithModifiers(43, 1, down);
         break;
      // The zero-width non-joiner and joiner and the left-to-right and right-to-left marks (8204
      // to 8207) all use modifier 3. They go on keys 3, 2, 4 and 5, the same keys as the digits
      // '2', '1', '3' and '4'.
      case 8204:
         keyboard.sendKeyWithModifiers(3, 3, down);
         break;
      case 8205:
         keyboard.sendKeyWithModifiers(2, 3, down);
         break;
      case 8206:
         keyboard.sendKeyWithModifiers(4, 3, down);
         break;
      case 8207:
         keyboard.sendKeyWithModifiers(5, 3, down);
         break;
      default:
         result = false;
      }

      return result;
   }
}
