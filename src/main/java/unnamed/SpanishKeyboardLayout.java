/*
 * Turns character codes into key events for the layout named Spanish. sendKeyChar and
 * sendShiftedKeyChar each switch on the code and make at most one RdpKeyboard.sendKeyWithModifiers
 * call, passing a scan code, a modifier value and the down flag unchanged. Neither method keeps
 * state. A code that matches no case sends nothing and makes the method return false. The two
 * tables share only the space character, which goes out with modifier 0 from one method and 1 from
 * the other.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class SpanishKeyboardLayout extends KeyboardLayout
{

	/**
	 * A fixed constant paired with getLayoutName; the three layouts in this package return 0x40A,
	 * 0x41D and 0x41F, so each value picks out one class.
	 */
	@Override
	public final int getLayoutId()
	{
		return 0x40A;
	}

	@Override
	public final String getLayoutName()
	{
		return "Spanish";
	}

	/**
	 * recognized starts true and only the default branch clears it, so the result says whether a
	 * key event was sent; an exception from sendKeyWithModifiers leaves the method without a
	 * result.
	 */
	@Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int keyCode, boolean down)
			throws RdplibException, InterruptedException
	{
		boolean recognized = true;

		switch (keyCode)
		{
			case ' ':
				keyboard.sendKeyWithModifiers(57, 0, down);
				break;

			// The punctuation scan codes differ by layout; '+' goes to 27 here but to 12 in the
			// Swedish table.
			case '\'':
				keyboard.sendKeyWithModifiers(12, 0, down);
				break;

			case '+':
				keyboard.sendKeyWithModifiers(27, 0, down);
				break;

			case ',':
				keyboard.sendKeyWithModifiers(51, 0, down);
				break;

			case '-':
				keyboard.sendKeyWithModifiers(53, 0, down);
				break;

			case '.':
				keyboard.sendKeyWithModifiers(52, 0, down);
				break;

			// Zero gets its own case because the digit formula below would give 1 + 0 = 1; its key
			// is scan code 11, one past the 10 used for '9'.
			case 0x30:
				keyboard.sendKeyWithModifiers(11, 0, down);
				break;

			// digits 1-9 map to scan codes 2-10
			case 0x31:
			case 0x32:
			case 0x33:
			case 0x34:
			case 0x35:
			case 0x36:
			case 0x37:
			case 0x38:
			case 0x39:
				// Worked example: '7' is 0x37, so 1 + (0x37 - 0x30) = 8. The expression relies on
				// the ASCII digits being contiguous.
				keyboard.sendKeyWithModifiers(1 + (keyCode - 0x30), 0, down);
				break;

			case 0x3C:
				keyboard.sendKeyWithModifiers(86, 0, down);
				break;

			// The ASCII capitals 0x41 to 0x5A are handled here, not in sendShiftedKeyChar. Each
			// reuses its lowercase letter's scan code with modifier 1: 'A' sends 30 with 1, and
			// 'a' at 0x61 sends 30 with 0. A letter's scan code has to be changed in both blocks.
			case 0x41:
				keyboard.sendKeyWithModifiers(30, 1, down);
				break;

			case 0x42:
				keyboard.sendKeyWithModifiers(48, 1, down);
				break;

			case 0x43:
				keyboard.sendKeyWithModifiers(46, 1, down);
				break;

			case 0x44:
				keyboard.sendKeyWithModifiers(32, 1, down);
				break;

			case 0x45:
				keyboard.sendKeyWithModifiers(18, 1, down);
				break;

			case 0x46:
				keyboard.sendKeyWithModifiers(33, 1, down);
				break;

			case 0x47:
				keyboard.sendKeyWithModifiers(34, 1, down);
				break;

			case 0x48:
				keyboard.sendKeyWithModifiers(35, 1, down);
				break;

			case 0x49:
				keyboard.sendKeyWithModifiers(23, 1, down);
				break;

			case 0x4A:
				keyboard.sendKeyWithModifiers(36, 1, down);
				break;

			case 0x4B:
				keyboard.sendKeyWithModifiers(37, 1, down);
				break;

			case 0x4C:
				keyboard.sendKeyWithModifiers(38, 1, down);
				break;

			case 0x4D:
				keyboard.sendKeyWithModifiers(50, 1, down);
				break;

			case 0x4E:
				keyboard.sendKeyWithModifiers(49, 1, down);
				break;

			case 0x4F:
				keyboard.sendKeyWithModifiers(24, 1, down);
				break;

			case 0x50:
				keyboard.sendKeyWithModifiers(25, 1, down);
				break;

			case 0x51:
				keyboard.sendKeyWithModifiers(16, 1, down);
				break;

			case 0x52:
				keyboard.sendKeyWithModifiers(19, 1, down);
				break;

			case 0x53:
				keyboard.sendKeyWithModifiers(31, 1, down);
				break;

			case 0x54:
				keyboard.sendKeyWithModifiers(20, 1, down);
				break;

			case 0x55:
				keyboard.sendKeyWithModifiers(22, 1, down);
				break;

			case 0x56:
				keyboard.sendKeyWithModifiers(47, 1, down);
				break;

			case 0x57:
				keyboard.sendKeyWithModifiers(17, 1, down);
				break;

			case 0x58:
				keyboard.sendKeyWithModifiers(45, 1, down);
				break;

			case 0x59:
				keyboard.sendKeyWithModifiers(21, 1, down);
				break;

			case 0x5A:
				keyboard.sendKeyWithModifiers(44, 1, down);
				break;

			// The backquote shares scan code 26 with '^' and '[' from sendShiftedKeyChar; the
			// three differ only in modifier value: 0, 1 and 32.
			case '`':
				keyboard.sendKeyWithModifiers(26, 0, down);
				break;

			case 0x61:
				keyboard.sendKeyWithModifiers(30, 0, down);
				break;

			case 0x62:
				keyboard.sendKeyWithModifiers(48, 0, down);
				break;

			case 0x63:
				keyboard.sendKeyWithModifiers(46, 0, down);
				break;

			case 0x64:
				keyboard.sendKeyWithModifiers(32, 0, down);
				break;

			case 0x65:
				keyboard.sendKeyWithModifiers(18, 0, down);
				break;

			case 0x66:
				keyboard.sendKeyWithModifiers(33, 0, down);
				break;

			case 0x67:
				keyboard.sendKeyWithModifiers(34, 0, down);
				break;

			case 0x68:
				keyboard.sendKeyWithModifiers(35, 0, down);
				break;

			case 0x69:
				keyboard.sendKeyWithModifiers(23, 0, down);
				break;

			case 0x6A:
				keyboard.sendKeyWithModifiers(36, 0, down);
				break;

			case 0x6B:
				keyboard.sendKeyWithModifiers(37, 0, down);
				break;

			case 0x6C:
				keyboard.sendKeyWithModifiers(38, 0, down);
				break;

			case 0x6D:
				keyboard.sendKeyWithModifiers(50, 0, down);
				break;

			case 0x6E:
				keyboard.sendKeyWithModifiers(49, 0, down);
				break;

			case 0x6F:
				keyboard.sendKeyWithModifiers(24, 0, down);
				break;

			case 0x70:
				keyboard.sendKeyWithModifiers(25, 0, down);
				break;

			case 0x71:
				keyboard.sendKeyWithModifiers(16, 0, down);
				break;

			case 0x72:
				keyboard.sendKeyWithModifiers(19, 0, down);
				break;

			case 0x73:
				keyboard.sendKeyWithModifiers(31, 0, down);
				break;

			case 0x74:
				keyboard.sendKeyWithModifiers(20, 0, down);
				break;

			case 0x75:
				keyboard.sendKeyWithModifiers(22, 0, down);
				break;

			case 0x76:
				keyboard.sendKeyWithModifiers(47, 0, down);
				break;

			case 0x77:
				keyboard.sendKeyWithModifiers(17, 0, down);
				break;

			case 0x78:
				keyboard.sendKeyWithModifiers(45, 0, down);
				break;

			case 0x79:
				keyboard.sendKeyWithModifiers(21, 0, down);
				break;

			case 0x7A:
				keyboard.sendKeyWithModifiers(44, 0, down);
				break;

			// Codes above 0x7F are matched by numeric value, so keyCode must be the character's
			// code point; each of these goes out with modifier 0.
			case 0xA1:
				keyboard.sendKeyWithModifiers(13, 0, down);
				break;

			case 0xB4:
				keyboard.sendKeyWithModifiers(40, 0, down);
				break;

			case 0xBA:
				keyboard.sendKeyWithModifiers(41, 0, down);
				break;

			case 0xE7:
				keyboard.sendKeyWithModifiers(43, 0, down);
				break;

			case 0xF1:
				keyboard.sendKeyWithModifiers(39, 0, down);
				break;

			// Any other code sends nothing and yields false, including every symbol listed only in
			// sendShiftedKeyChar.
			default:
				recognized = false;
				break;
		}
		return recognized;
	}

	/**
	 * Same contract as sendKeyChar, for symbols sent with modifier 1 or 32. Each modifier-32 entry
	 * shares its scan code with a modifier-1 or unmodified character, so the modifier value alone
	 * tells them apart.
	 */
	@Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int keyCode, boolean down)
			throws RdplibException, InterruptedException
	{
		boolean recognized = true;

		switch (keyCode)
		{
			// Here space carries modifier 1, whereas sendKeyChar sends the same scan code 57 with
			// 0, so the caller's choice of method decides the modifier.
			case ' ':
				keyboard.sendKeyWithModifiers(57, 1, down);
				break;

			case '!':
				keyboard.sendKeyWithModifiers(2, 1, down);
				break;

			case '"':
				keyboard.sendKeyWithModifiers(3, 1, down);
				break;

			// Worked pair: '#' sends scan code 4 with 32, while 0xB7 further down sends the same 4
			// with 1.
			case '#':
				keyboard.sendKeyWithModifiers(4, 32, down);
				break;

			case '$':
				keyboard.sendKeyWithModifiers(5, 1, down);
				break;

			case '%':
				keyboard.sendKeyWithModifiers(6, 1, down);
				break;

			case '&':
				keyboard.sendKeyWithModifiers(7, 1, down);
				break;

			case '(':
				keyboard.sendKeyWithModifiers(9, 1, down);
				break;

			case ')':
				keyboard.sendKeyWithModifiers(10, 1, down);
				break;

			// Scan code 27 also yields '+' with modifier 0 and ']' with 32. If that key's scan
			// code changes, all three entries need the change.
			case '*':
				keyboard.sendKeyWithModifiers(27, 1, down);
				break;

			case '/':
				keyboard.sendKeyWithModifiers(8, 1, down);
				break;

			case ':':
				keyboard.sendKeyWithModifiers(52, 1, down);
				break;

			case ';':
				keyboard.sendKeyWithModifiers(51, 1, down);
				break;

			case '=':
				keyboard.sendKeyWithModifiers(11, 1, down);
				break;

			case '>':
				keyboard.sendKeyWithModifiers(86, 1, down);
				break;

			case '?':
				keyboard.sendKeyWithModifiers(12, 1, down);
				break;

			case '@':
				keyboard.sendKeyWithModifiers(3, 32, down);
				break;

			case '[':
				keyboard.sendKeyWithModifiers(26, 32, down);
				break;

			case '\\':
				keyboard.sendKeyWithModifiers(41, 32, down);
				break;

			case ']':
				keyboard.sendKeyWithModifiers(27, 32, down);
				break;

			case '^':
				keyboard.sendKeyWithModifiers(26, 1, down);
				break;

			case '_':
				keyboard.sendKeyWithModifiers(53, 1, down);
				break;

			case '{':
				keyboard.sendKeyWithModifiers(40, 32, down);
				break;

			case '|':
				keyboard.sendKeyWithModifiers(2, 32, down);
				break;

			case '}':
				keyboard.sendKeyWithModifiers(43, 32, down);
				break;

			case '~':
				keyboard.sendKeyWithModifiers(5, 32, down);
				break;

			case 0xA8:
				keyboard.sendKeyWithModifiers(40, 1, down);
				break;

			case 0xAA:
				keyboard.sendKeyWithModifiers(41, 1, down);
				break;

			case 0xAC:
				keyboard.sendKeyWithModifiers(7, 32, down);
				break;

			case 0xB7:
				keyboard.sendKeyWithModifiers(4, 1, down);
				break;

			case 0xBF:
				keyboard.sendKeyWithModifiers(13, 1, down);
				break;

			case 0xC7:
				keyboard.sendKeyWithModifiers(43, 1, down);
				break;

			case 0xD1:
				keyboard.sendKeyWithModifiers(39, 1, down);
				break;

			// This is the only case above 0xFF in this layout. Because keyCode is an int, a code
			// point wider than one byte matches with no special handling.
			case 0x20AC:
				keyboard.sendKeyWithModifiers(6, 32, down);
				break;

			// The ASCII letters also end here with false, since sendKeyChar holds them.
			default:
				recognized = false;
				break;
		}
		return recognized;
	}

}
