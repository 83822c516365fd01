/*
 * Translates a character code into one key event for a remote keyboard. It picks a key code and a
 * modifier value and passes them, with the press or release flag, to RdpKeyboard. sendKeyChar
 * covers space, digits, letters and characters reached with modifier 0 or 1. sendShiftedKeyChar
 * covers symbols reached with modifier 1 or 32, plus a set of codes sent through sendKey with no
 * modifier value. Each method returns true once it has sent an event, and false, having sent
 * nothing, for any code it does not list. The tables depend only on the character, so a press and
 * a later release of the same character resolve to the same key and modifier.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Holds no state, so one instance can be shared freely; all behaviour comes from the fixed switch
 * tables below.
 */
public final class CzechKeyboardLayout extends KeyboardLayout {	
	/**
	 * The identifier is a constant; DanishKeyboardLayout returns 0x406 from the same method.
	 */
	@Override
	public final int getLayoutId() {
		return 0x405; 
	}

	@Override
	public final String getLayoutName() {
		return "Czech";
	}
	
	/**
	 * Matches i as an int, so char literals and plain numbers above 127 are compared the same way.
	 * It sends the matching key code with modifier 0 or 1, and passes keydown through unchanged,
	 * so one case serves both press and release. Exceptions from RdpKeyboard propagate out of the
	 * method.
	 */
	@Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int i, boolean keydown) throws RdplibException, InterruptedException { 
		switch (i) {
		// Space is key 57 with modifier 0 here but modifier 1 in sendShiftedKeyChar, so the event
		// sent depends on which table the caller uses.
		case ' ':
			keyboard.sendKeyWithModifiers(57, 0, keydown);
			return true;
		case ')':
			keyboard.sendKeyWithModifiers(27, 0, keydown);
			return true;
		// Key 2 is shared: modifier 0 gives '+', modifier 1 gives '1' below, and modifier 32 gives
		// '~' in sendShiftedKeyChar.
		case '+':
			keyboard.sendKeyWithModifiers(2, 0, keydown);
			return true;
		case ',':
			keyboard.sendKeyWithModifiers(51, 0, keydown);
			return true;
		case '-':
			keyboard.sendKeyWithModifiers(53, 0, keydown);
			return true;
		case '.':
			keyboard.sendKeyWithModifiers(52, 0, keydown);
			return true;
		// Digits take modifier 1 on keys 2 to 11, while the same keys with modifier 0 carry the
		// numbered cases further down; for example '2' is key 3 with modifier 1, and 283 is key 3
		// with modifier 0.
		case '0':
			keyboard.sendKeyWithModifiers(11, 1, keydown);
			return true;
		case '1':
			keyboard.sendKeyWithModifiers(2, 1, keydown);
			return true;
		case '2':
			keyboard.sendKeyWithModifiers(3, 1, keydown);
			return true;
		case '3':
			keyboard.sendKeyWithModifiers(4, 1, keydown);
			return true;
		case '4':
			keyboard.sendKeyWithModifiers(5, 1, keydown);
			return true;
		case '5':
			keyboard.sendKeyWithModifiers(6, 1, keydown);
			return true;
		case '6':
			keyboard.sendKeyWithModifiers(7, 1, keydown);
			return true;
		case '7':
			keyboard.sendKeyWithModifiers(8, 1, keydown);
			return true;
		case '8':
			keyboard.sendKeyWithModifiers(9, 1, keydown);
			return true;
		case '9':
			keyboard.sendKeyWithModifiers(10, 1, keydown);
			return true;
		case ';':
			keyboard.sendKeyWithModifiers(41, 0, keydown);
			return true;
		case '=':
			keyboard.sendKeyWithModifiers(12, 0, keydown);
			return true;
		// Each capital uses the same key code as its lowercase partner below and differs only in
		// modifier 1 versus 0; for example 'A' and 'a' both use key 30.
		case 'A':
			keyboard.sendKeyWithModifiers(30, 1, keydown);
			return true;
		case 'B':
			keyboard.sendKeyWithModifiers(48, 1, keydown);
			return true;
		case 'C':
			keyboard.sendKeyWithModifiers(46, 1, keydown);
			return true;
		case 'D':
			keyboard.sendKeyWithModifiers(32, 1, keydown);
			return true;
		case 'E':
			keyboard.sendKeyWithModifiers(18, 1, keydown);
			return true;
		case 'F':
			keyboard.sendKeyWithModifiers(33, 1, keydown);
			return true;
		case 'G':
			keyboard.sendKeyWithModifiers(34, 1, keydown);
			return true;
		case 'H':
			keyboard.sendKeyWithModifiers(35, 1, keydown);
			return true;
		case 'I':
			keyboard.sendKeyWithModifiers(23, 1, keydown);
			return true;
		case 'J':
			keyboard.sendKeyWithModifiers(36, 1, keydown);
			return true;
		case 'K':
			keyboard.sendKeyWithModifiers(37, 1, keydown);
			return true;
		case 'L':
			keyboard.sendKeyWithModifiers(38, 1, keydown);
			return true;
		case 'M':
			keyboard.sendKeyWithModifiers(50, 1, keydown);
			return true;
		case 'N':
			keyboard.sendKeyWithModifiers(49, 1, keydown);
			return true;
		case 'O':
			keyboard.sendKeyWithModifiers(24, 1, keydown);
			return true;
		case 'P':
			keyboard.sendKeyWithModifiers(25, 1, keydown);
			return true;
		case 'Q':
			keyboard.sendKeyWithModifiers(16, 1, keydown);
			return true;
		case 'R':
			keyboard.sendKeyWithModifiers(19, 1, keydown);
			return true;
		case 'S':
			keyboard.sendKeyWithModifiers(31, 1, keydown);
			return true;
		case 'T':
			keyboard.sendKeyWithModifiers(20, 1, keydown);
			return true;
		case 'U':
			keyboard.sendKeyWithModifiers(22, 1, keydown);
			return true;
		case 'V':
			keyboard.sendKeyWithModifiers(47, 1, keydown);
			return true;
		case 'W':
			keyboard.sendKeyWithModifiers(17, 1, keydown);
			return true;
		case 'X':
			keyboard.sendKeyWithModifiers(45, 1, keydown);
			return true;
		// 'Y' is key 44 and 'Z' is key 21, the reverse of DanishKeyboardLayout, which sends 'Y' on
		// 21 and 'Z' on 44.
		case 'Y':
			keyboard.sendKeyWithModifiers(44, 1, keydown);
			return true;
		case 'Z':
			keyboard.sendKeyWithModifiers(21, 1, keydown);
			return true;
		// Backslash is key 86 with modifier 0; in DanishKeyboardLayout key 86 carries '<', and
		// backslash needs modifier 32 there.
		case '\\':
			keyboard.sendKeyWithModifiers(86, 0, keydown);
			return true;
		case 'a':
			keyboard.sendKeyWithModifiers(30, 0, keydown);
			return true;
		case 'b':
			keyboard.sendKeyWithModifiers(48, 0, keydown);
			return true;
		case 'c':
			keyboard.sendKeyWithModifiers(46, 0, keydown);
			return true;
		case 'd':
			keyboard.sendKeyWithModifiers(32, 0, keydown);
			return true;
		case 'e':
			keyboard.sendKeyWithModifiers(18, 0, keydown);
			return true;
		case 'f':
			keyboard.sendKeyWithModifiers(33, 0, keydown);
			return true;
		case 'g':
			keyboard.sendKeyWithModifiers(34, 0, keydown);
			return true;
		case 'h':
			keyboard.sendKeyWithModifiers(35, 0, keydown);
			return true;
		case 'i':
			keyboard.sendKeyWithModifiers(23, 0, keydown);
			return true;
		case 'j':
			keyboard.sendKeyWithModifiers(36, 0, keydown);
			return true;
		case 'k':
			keyboard.sendKeyWithModifiers(37, 0, keydown);
			return true;
		case 'l':
			keyboard.sendKeyWithModifiers(38, 0, keydown);
			return true;
		case 'm':
			keyboard.sendKeyWithModifiers(50, 0, keydown);
			return true;
		case 'n':
			keyboard.sendKeyWithModifiers(49, 0, keydown);
			return true;
		case 'o':
			keyboard.sendKeyWithModifiers(24, 0, keydown);
			return true;
		case 'p':
			keyboard.sendKeyWithModifiers(25, 0, keydown);
			return true;
		case 'q':
			keyboard.sendKeyWithModifiers(16, 0, keydown);
			return true;
		case 'r':
			keyboard.sendKeyWithModifiers(19, 0, keydown);
			return true;
		case 's':
			keyboard.sendKeyWithModifiers(31, 0, keydown);
			return true;
		case 't':
			keyboard.sendKeyWithModifiers(20, 0, keydown);
			return true;
		case 'u':
			keyboard.sendKeyWithModifiers(22, 0, keydown);
			return true;
		case 'v':
			keyboard.sendKeyWithModifiers(47, 0, keydown);
			return true;
		case 'w':
			keyboard.sendKeyWithModifiers(17, 0, keydown);
			return true;
		case 'x':
			keyboard.sendKeyWithModifiers(45, 0, keydown);
			return true;
		case 'y':
			keyboard.sendKeyWithModifiers(44, 0, keydown);
			return true;
		case 'z':
			keyboard.sendKeyWithModifiers(21, 0, keydown);
			return true;
		// From here the cases are plain numbers. Keys 40 and 43 are shared with
		// sendShiftedKeyChar; for example key 40 gives '!' with modifier 1 there.
		case 167:
			keyboard.sendKeyWithModifiers(40, 0, keydown);
			return true;
		// 168 also appears in sendShiftedKeyChar, where it is key 12 with modifier 32; neither
		// method consults the other.
		case 168:
			keyboard.sendKeyWithModifiers(43, 0, keydown);
			return true;
		case 180:
			keyboard.sendKeyWithModifiers(13, 0, keydown);
			return true;
		case 225:
			keyboard.sendKeyWithModifiers(9, 0, keydown);
			return true;
		case 233:
			keyboard.sendKeyWithModifiers(11, 0, keydown);
			return true;
		case 237:
			keyboard.sendKeyWithModifiers(10, 0, keydown);
			return true;
		case 250:
			keyboard.sendKeyWithModifiers(26, 0, keydown);
			return true;
		case 253:
			keyboard.sendKeyWithModifiers(8, 0, keydown);
			return true;
		// Key 5 with modifier 0 carries 269. Modifier 1 on the same key carries '4', and
		// sendShiftedKeyChar sends 268 on key 5 through sendKey.
		case 269:
			keyboard.sendKeyWithModifiers(5, 0, keydown);
			return true;
		case 283:
			keyboard.sendKeyWithModifiers(3, 0, keydown);
			return true;
		case 345:
			keyboard.sendKeyWithModifiers(6, 0, keydown);
			return true;
		case 353:
			keyboard.sendKeyWithModifiers(4, 0, keydown);
			return true;
		case 367:
			keyboard.sendKeyWithModifiers(39, 0, keydown);
			return true;
		case 382:
			keyboard.sendKeyWithModifiers(7, 0, keydown);
			return true;
		}
		// No case matched, so nothing has been sent; false reports that this table does not list
		// the character.
		return false;
	}
	
	/**
	 * Covers characters sendKeyChar does not list. Space, 168 and 180 appear in both tables with
	 * different keys or modifiers. The cases use three kinds of call: modifier 1, modifier 32, and
	 * sendKey with only a key code and the keydown flag.
	 */
	@Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int i, boolean keydown) throws RdplibException, InterruptedException {
		switch (i) {
		case ' ':
			keyboard.sendKeyWithModifiers(57, 1, keydown);				
			return true;
		case '!':
			keyboard.sendKeyWithModifiers(40, 1, keydown);				
			return true;
		case '"':
			keyboard.sendKeyWithModifiers(39, 1, keydown);				
			return true;
		case '#':
			// Modifier 32 reuses letter and digit keys for symbols; '#' is key 45, which
			// sendKeyChar sends as 'x' with modifier 0 and 'X' with modifier 1.
			keyboard.sendKeyWithModifiers(45, 32, keydown);				
			return true;
		case '$':
			keyboard.sendKeyWithModifiers(39, 32, keydown);				
			return true;
		case '%':
			keyboard.sendKeyWithModifiers(12, 1, keydown);				
			return true;
		case '&':
			keyboard.sendKeyWithModifiers(46, 32, keydown);				
			return true;
		case '\'':
			keyboard.sendKeyWithModifiers(43, 1, keydown);				
			return true;
		case '(':
			keyboard.sendKeyWithModifiers(27, 1, keydown);				
			return true;
		case '*':
			keyboard.sendKeyWithModifiers(53, 32, keydown);				
			return true;
		case '/':
			keyboard.sendKeyWithModifiers(26, 1, keydown);				
			return true;
		case ':':
			keyboard.sendKeyWithModifiers(52, 1, keydown);				
			return true;
		case '<':
			keyboard.sendKeyWithModifiers(51, 32, keydown);				
			return true;
		case '>':
			keyboard.sendKeyWithModifiers(52, 32, keydown);				
			return true;
		case '?':
			keyboard.sendKeyWithModifiers(51, 1, keydown);				
			return true;
		case '@':
			keyboard.sendKeyWithModifiers(47, 32, keydown);				
			return true;
		case '[':
			keyboard.sendKeyWithModifiers(33, 32, keydown);				
			return true;
		case ']':
			keyboard.sendKeyWithModifiers(34, 32, keydown);				
			return true;
		case '^':
			keyboard.sendKeyWithModifiers(4, 32, keydown);				
			return true;
		case '_':
			keyboard.sendKeyWithModifiers(53, 1, keydown);				
			return true;
		case '`':
			keyboard.sendKeyWithModifiers(8, 32, keydown);				
			return true;
		case '{':
			keyboard.sendKeyWithModifiers(48, 32, keydown);				
			return true;
		case '|':
			keyboard.sendKeyWithModifiers(17, 32, keydown);				
			return true;
		case '}':
			keyboard.sendKeyWithModifiers(49, 32, keydown);				
			return true;
		case '~':
			keyboard.sendKeyWithModifiers(2, 32, keydown);				
			return true;
		case 164:
			keyboard.sendKeyWithModifiers(43, 32, keydown);				
			return true;
		case 168:
			keyboard.sendKeyWithModifiers(12, 32, keydown);				
			return true;
		case 176:
			keyboard.sendKeyWithModifiers(41, 1, keydown);				
			return true;
		case 180:
			keyboard.sendKeyWithModifiers(10, 32, keydown);				
			return true;
		case 184:
			keyboard.sendKeyWithModifiers(13, 32, keydown);				
			return true;
		// Every sendKey case in this switch (193, 201, 205, 218, 221, 268, 282, 344, 352, 366,
		// 381) passes no modifier value. Each one uses a key that a numbered case in sendKeyChar
		// sends with modifier 0; for example key 9 is 225 there.
		case 193:
			keyboard.sendKey(9, keydown);
			return true;
		case 201:
			keyboard.sendKey(11, keydown);
			return true;
		case 205:
			keyboard.sendKey(10, keydown);
			return true;
		case 215:
			keyboard.sendKeyWithModifiers(27, 32, keydown);				
			return true;
		case 218:
			keyboard.sendKey(26, keydown);
			return true;
		case 221:
			keyboard.sendKey(8, keydown);
			return true;
		case 223:
			keyboard.sendKeyWithModifiers(40, 32, keydown);				
			return true;
		case 247:
			keyboard.sendKeyWithModifiers(26, 32, keydown);				
			return true;
		case 268:
			keyboard.sendKey(5, keydown);
			return true;
		case 272:
			keyboard.sendKeyWithModifiers(32, 32, keydown);				
			return true;
		case 273:
			keyboard.sendKeyWithModifiers(31, 32, keydown);				
			return true;
		case 282:
			keyboard.sendKey(3, keydown);
			return true;
		case 321:
			keyboard.sendKeyWithModifiers(38, 32, keydown);				
			return true;
		case 322:
			keyboard.sendKeyWithModifiers(37, 32, keydown);				
			return true;
		case 344: 
			keyboard.sendKey(6, keydown);
			return true;
		case 352:
			keyboard.sendKey(4, keydown);
			return true;
		case 366:
			keyboard.sendKey(39, keydown);
			return true;
		case 381:
			keyboard.sendKey(7, keydown);
			return true;
		// Key 13 carries 711 with modifier 1, 180 with modifier 0 in sendKeyChar, and 184 with
		// modifier 32 above.
		case 711: 
			keyboard.sendKeyWithModifiers(13, 1, keydown);				
			return true;
		case 728:
			keyboard.sendKeyWithModifiers(5, 32, keydown);				
			return true;
		case 729:
			keyboard.sendKeyWithModifiers(9, 32, keydown);				
			return true;
		case 731:
			keyboard.sendKeyWithModifiers(7, 32, keydown);				
			return true;
		case 733:
			keyboard.sendKeyWithModifiers(11, 32, keydown);				
			return true;
		// 8364 is the largest code in either table. It is key 18 with modifier 32, the key that
		// carries 'e' and 'E' with modifiers 0 and 1.
		case 8364:
			keyboard.sendKeyWithModifiers(18, 32, keydown);				
			return true;
		}
		// Unlisted code: no event was sent.
		return false;
	}
}
