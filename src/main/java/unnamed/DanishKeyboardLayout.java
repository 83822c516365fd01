/*
 * Translates a character code into one key event for a Danish layout, picking a key code and a
 * modifier value and handing them, with the press or release flag, to RdpKeyboard. sendKeyChar
 * lists digits, space, both letter cases and characters reached with modifier 0.
 * sendShiftedKeyChar lists characters reached with modifier 1 or 32. Each returns true once an
 * event is sent, and false, sending nothing, for unlisted codes. The two tables share no character
 * code, and every case passes a modifier value through sendKeyWithModifiers.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Stateless like CzechKeyboardLayout; only the switch tables differ.
 */
public final class DanishKeyboardLayout extends KeyboardLayout {	
	/**
	 * Constant identifier, one above the 0x405 returned by the Czech class.
	 */
	@Override
	public final int getLayoutId() {
		return 0x406; 
	}

	@Override
	public final String getLayoutName() {
		return "Danish";
	}
	
	/**
	 * Digits sit on keys 2 to 11 with modifier 0, whereas the Czech table needs modifier 1 for
	 * them. Letters follow in pairs that share a key code, with modifier 0 for lowercase and 1 for
	 * uppercase.
	 */
	@Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int i, boolean keydown) throws RdplibException, InterruptedException { 
		switch (i) {
		// Key 2 with modifier 0 sends '1'; sendShiftedKeyChar uses the same key with modifier 1
		// for '!'.
		case '1':  
			keyboard.sendKeyWithModifiers(2, 0, keydown);
			return true;
		case '2':  
			keyboard.sendKeyWithModifiers(3, 0, keydown);
			return true;
		case '3':  
			keyboard.sendKeyWithModifiers(4, 0, keydown);
			return true;
		// Key 5 carries three characters across the two tables: '4' with modifier 0 here, and 164
		// with modifier 1 and '$' with modifier 32 in sendShiftedKeyChar.
		case '4':  
			keyboard.sendKeyWithModifiers(5, 0, keydown);
			return true;
		case '5':
			keyboard.sendKeyWithModifiers(6, 0, keydown);
			return true;
		case '6':
			keyboard.sendKeyWithModifiers(7, 0, keydown);
			return true;
		case '7':
			keyboard.sendKeyWithModifiers(8, 0, keydown);
			return true;
		case '8':
			keyboard.sendKeyWithModifiers(9, 0, keydown);
			return true;
		case '9':
			keyboard.sendKeyWithModifiers(10, 0, keydown);
			return true;
		case '0':
			keyboard.sendKeyWithModifiers(11, 0, keydown);
			return true;
		// '+' is key 12 with modifier 0; '?' in sendShiftedKeyChar is the same key with modifier
		// 1.
		case '+':
			keyboard.sendKeyWithModifiers(12, 0, keydown);
			return true;
		// Codes above 127, such as 180, are matched as plain ints alongside the char literals.
		case 180:
			keyboard.sendKeyWithModifiers(13, 0, keydown);
			return true;
		case 230:
			keyboard.sendKeyWithModifiers(39, 0, keydown);
			return true;
		case 248:
			keyboard.sendKeyWithModifiers(40, 0, keydown);
			return true;
		case 189:
			keyboard.sendKeyWithModifiers(41, 0, keydown);
			return true;
		// '<' is key 86 with modifier 0; sendShiftedKeyChar gives '>' on the same key with
		// modifier 1 and backslash with modifier 32.
		case '<':
			keyboard.sendKeyWithModifiers(86, 0, keydown);
			return true;
		case ',':
			keyboard.sendKeyWithModifiers(51, 0, keydown);
			return true;
		case '.':
			keyboard.sendKeyWithModifiers(52, 0, keydown);
			return true;
		case '-':
			keyboard.sendKeyWithModifiers(53, 0, keydown);
			return true;
		case 168:
			keyboard.sendKeyWithModifiers(27, 0, keydown);
			return true;
		case 229:
			keyboard.sendKeyWithModifiers(26, 0, keydown);
			return true;
		case '\'':
			keyboard.sendKeyWithModifiers(43, 0, keydown);
			return true;
		case 'A':
			keyboard.sendKeyWithModifiers(30, 1, keydown);
			return true;
		case 'a':
			keyboard.sendKeyWithModifiers(30, 0, keydown);
			return true;
		case 'B':
			keyboard.sendKeyWithModifiers(48, 1, keydown);
			return true;
		case 'b':
			keyboard.sendKeyWithModifiers(48, 0, keydown);
			return true;
		case 'C':
			keyboard.sendKeyWithModifiers(46, 1, keydown);
			return true;
		case 'c':
			keyboard.sendKeyWithModifiers(46, 0, keydown);
			return true;
		case 'D':
			keyboard.sendKeyWithModifiers(32, 1, keydown);
			return true;
		case 'd':
			keyboard.sendKeyWithModifiers(32, 0, keydown);
			return true;
		case 'E':
			keyboard.sendKeyWithModifiers(18, 1, keydown);
			return true;
		case 'e':
			keyboard.sendKeyWithModifiers(18, 0, keydown);
			return true;
		case 'F':
			keyboard.sendKeyWithModifiers(33, 1, keydown);
			return true;
		case 'f':
			keyboard.sendKeyWithModifiers(33, 0, keydown);
			return true;
		case 'G':
			keyboard.sendKeyWithModifiers(34, 1, keydown);
			return true;
		case 'g':
			keyboard.sendKeyWithModifiers(34, 0, keydown);
			return true;
		case 'H':
			keyboard.sendKeyWithModifiers(35, 1, keydown);
			return true;
		case 'h':
			keyboard.sendKeyWithModifiers(35, 0, keydown);
			return true;
		case 'I':
			keyboard.sendKeyWithModifiers(23, 1, keydown);
			return true;
		case 'i':
			keyboard.sendKeyWithModifiers(23, 0, keydown);
			return true;
		case 'J':
			keyboard.sendKeyWithModifiers(36, 1, keydown);
			return true;
		case 'j':
			keyboard.sendKeyWithModifiers(36, 0, keydown);
			return true;
		case 'K':
			keyboard.sendKeyWithModifiers(37, 1, keydown);
			return true;
		case 'k':
			keyboard.sendKeyWithModifiers(37, 0, keydown);
			return true;
		case 'L':
			keyboard.sendKeyWithModifiers(38, 1, keydown);
			return true;
		case 'l':
			keyboard.sendKeyWithModifiers(38, 0, keydown);
			return true;
		case 'M':
			keyboard.sendKeyWithModifiers(50, 1, keydown);
			return true;
		case 'm':
			keyboard.sendKeyWithModifiers(50, 0, keydown);
			return true;
		case 'N':
			keyboard.sendKeyWithModifiers(49, 1, keydown);
			return true;
		case 'n':
			keyboard.sendKeyWithModifiers(49, 0, keydown);
			return true;
		case 'O':
			keyboard.sendKeyWithModifiers(24, 1, keydown);
			return true;
		case 'o':
			keyboard.sendKeyWithModifiers(24, 0, keydown);
			return true;
		case 'P':
			keyboard.sendKeyWithModifiers(25, 1, keydown);
			return true;
		case 'p':
			keyboard.sendKeyWithModifiers(25, 0, keydown);
			return true;
		case 'Q':
			keyboard.sendKeyWithModifiers(16, 1, keydown);
			return true;
		case 'q':
			keyboard.sendKeyWithModifiers(16, 0, keydown);
			return true;
		case 'R':
			keyboard.sendKeyWithModifiers(19, 1, keydown);
			return true;
		case 'r':
			keyboard.sendKeyWithModifiers(19, 0, keydown);
			return true;
		case 'S':
			keyboard.sendKeyWithModifiers(31, 1, keydown);
			return true;
		case 's':
			keyboard.sendKeyWithModifiers(31, 0, keydown);
			return true;
		case 'T':
			keyboard.sendKeyWithModifiers(20, 1, keydown);
			return true;
		case 't':
			keyboard.sendKeyWithModifiers(20, 0, keydown);
			return true;
		case 'U':
			keyboard.sendKeyWithModifiers(22, 1, keydown);
			return true;
		case 'u':
			keyboard.sendKeyWithModifiers(22, 0, keydown);
			return true;
		case 'V':
			keyboard.sendKeyWithModifiers(47, 1, keydown);
			return true;
		case 'v':
			keyboard.sendKeyWithModifiers(47, 0, keydown);
			return true;
		case 'W':
			keyboard.sendKeyWithModifiers(17, 1, keydown);
			return true;
		case 'w':
			keyboard.sendKeyWithModifiers(17, 0, keydown);
			return true;
		case 'X':
			keyboard.sendKeyWithModifiers(45, 1, keydown);
			return true;
		case 'x':
			keyboard.sendKeyWithModifiers(45, 0, keydown);
			return true;
		case 'Y':
			keyboard.sendKeyWithModifiers(21, 1, keydown);
			return true;
		case 'y':
			keyboard.sendKeyWithModifiers(21, 0, keydown);
			return true;
		case 'Z':
			keyboard.sendKeyWithModifiers(44, 1, keydown);
			return true;
		case 'z':
			keyboard.sendKeyWithModifiers(44, 0, keydown);
			return true;
		// Space is listed only in this table; sendShiftedKeyChar has no space case and returns
		// false for it.
		case ' ':
			keyboard.sendKeyWithModifiers(57, 0, keydown);
			return true;
		}
		// No listed code matched; nothing was sent.
		return false;
	}
	
	/**
	 * Sends characters that need modifier 1 or 32. Every case calls sendKeyWithModifiers, so the
	 * modifier always travels with the key code.
	 */
	@Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int i, boolean keydown) throws RdplibException, InterruptedException {
		switch (i) {
		case '!':
			keyboard.sendKeyWithModifiers(2, 1, keydown);				
			return true;
		case '"':
			keyboard.sendKeyWithModifiers(3, 1, keydown);				
			return true;
		case '#':
			keyboard.sendKeyWithModifiers(4, 1, keydown);				
			return true;
		case '$':
			// '$' uses modifier 32 on key 5, which gives 164 with modifier 1 further down.
			keyboard.sendKeyWithModifiers(5, 32, keydown);				
			return true;
		case '%':
			keyboard.sendKeyWithModifiers(6, 1, keydown);				
			return true;
		case '&':
			keyboard.sendKeyWithModifiers(7, 1, keydown);				
			return true;
		case '(':
			keyboard.sendKeyWithModifiers(9, 1, keydown);				
			return true;
		case ')':
			keyboard.sendKeyWithModifiers(10, 1, keydown);				
			return true;
		case '=':
			keyboard.sendKeyWithModifiers(11, 1, keydown);				
			return true;
		case ';':
			keyboard.sendKeyWithModifiers(51, 1, keydown);				
			return true;
		case ':':
			keyboard.sendKeyWithModifiers(52, 1, keydown);				
			return true;
		case '_':
			keyboard.sendKeyWithModifiers(53, 1, keydown);				
			return true;
		case 167:
			keyboard.sendKeyWithModifiers(41, 1, keydown);				
			return true;
		case '^':
			keyboard.sendKeyWithModifiers(27, 1, keydown);				
			return true;
		// Keys 8 to 11 carry '/', '(', ')', '=' under modifier 1 and '{', '[', ']', '}' under
		// modifier 32.
		case '/':
			keyboard.sendKeyWithModifiers(8, 1, keydown);				
			return true;
		case '{':
			keyboard.sendKeyWithModifiers(8, 32, keydown);				
			return true;
		case '[':
			keyboard.sendKeyWithModifiers(9, 32, keydown);				
			return true;
		case ']':
			keyboard.sendKeyWithModifiers(10, 32, keydown);				
			return true;
		case '}':
			keyboard.sendKeyWithModifiers(11, 32, keydown);				
			return true;
		case '|':
			keyboard.sendKeyWithModifiers(13, 32, keydown);				
			return true;
		case '?':
			keyboard.sendKeyWithModifiers(12, 1, keydown);				
			return true;
		// 198, 216 and 197 reuse keys 39, 40 and 26, which sendKeyChar sends as 230, 248 and 229
		// with modifier 0.
		case 198:
			keyboard.sendKeyWithModifiers(39, 1, keydown);				
			return true;
		case 216:
			keyboard.sendKeyWithModifiers(40, 1, keydown);				
			return true;
		case 197:
			keyboard.sendKeyWithModifiers(26, 1, keydown);				
			return true;
		case '\\':
			keyboard.sendKeyWithModifiers(86, 32, keydown);				
			return true;
		case '@':
			keyboard.sendKeyWithModifiers(3, 32, keydown);				
			return true;
		case 164:
			keyboard.sendKeyWithModifiers(5, 1, keydown);				
			return true;
		case 163:
			keyboard.sendKeyWithModifiers(4, 32, keydown);				
			return true;
		case '>':
			keyboard.sendKeyWithModifiers(86, 1, keydown);				
			return true;
		// 8364 is key 6 with modifier 32; key 6 is '5' with modifier 0 and '%' with modifier 1.
		case 8364:
			keyboard.sendKeyWithModifiers(6, 32, keydown);				
			return true;
		case '~':
			keyboard.sendKeyWithModifiers(27, 32, keydown);				
			return true;
		case 181:
			keyboard.sendKeyWithModifiers(50, 32, keydown);				
			return true;
		// Key 13 carries 180 with modifier 0, '`' with modifier 1 and '|' with modifier 32.
		case '`':
			keyboard.sendKeyWithModifiers(13, 1, keydown);				
			return true;
		case '*':
			keyboard.sendKeyWithModifiers(43, 1, keydown);				
			return true;
	}
		// Unlisted code: no event was sent.
		return false;
	}
}
