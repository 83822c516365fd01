/*
 * Turns character codes into scan codes and modifier values for the layout named Turkish Q, in the
 * same two-switch form as the other layouts. Each method makes at most one sendKeyWithModifiers
 * call, forwards down unchanged, and returns false when nothing matches. This table departs from
 * the others in several places. Lowercase 0x69 uses scan code 40 rather than 23, and 0x69 also
 * appears in sendShiftedKeyChar with modifier 32. Three codes below 0x20 use modifier 2, one entry
 * uses 33, and '<' maps to different scan codes in the two methods.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class TurkishQKeyboardLayout extends KeyboardLayout
{

	@Override
	public final int getLayoutId()
	{
		// This identifier differs from the 0x40A and 0x41D that the Spanish and Swedish classes
		// return.
		return 0x41F;
	}

	@Override
	public final String getLayoutName()
	{
		return "Turkish Q";
	}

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

			// The double quote is unmodified on scan code 41. sendShiftedKeyChar uses the same 41
			// for 0xE9 with modifier 1 and for '<' with modifier 32.
			case '"':
				keyboard.sendKeyWithModifiers(41, 0, down);
				break;

			case '*':
				keyboard.sendKeyWithModifiers(12, 0, down);
				break;

			case ',':
				keyboard.sendKeyWithModifiers(43, 0, down);
				break;

			case '-':
				keyboard.sendKeyWithModifiers(13, 0, down);
				break;

			case 0x2E:
				keyboard.sendKeyWithModifiers(53, 0, down);
				break;

			// The formula below would give 1 for zero, so zero keeps its own case with scan code
			// 11.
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
				// Worked example: '5' is 0x35, so 1 + 5 = 6.
				keyboard.sendKeyWithModifiers(1 + (keyCode - 0x30), 0, down);
				break;

			case 0x3C:
				keyboard.sendKeyWithModifiers(86, 0, down);
				break;

			// Capitals keep the scan codes the other layouts use, with modifier 1, including 0x49
			// on 23, even though lowercase 0x69 below sends 40.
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

			// 0x69 goes to scan code 40 with modifier 0, not to the 23 that its capital 0x49 uses.
			// Scan code 23 unmodified goes to 0x131 further down, and 23 with modifier 32 goes to
			// 0x69 in sendShiftedKeyChar.
			case 0x69:
				keyboard.sendKeyWithModifiers(40, 0, down);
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

			// Codes above 0x7F, some wider than one byte such as 0x11F, are matched as int code
			// points with modifier 0. 0xE7 and 0xF6 take scan codes 52 and 51, which '.' and ','
			// use in the Spanish and Swedish tables.
			case 0xE7:
				keyboard.sendKeyWithModifiers(52, 0, down);
				break;

			case 0xF6:
				keyboard.sendKeyWithModifiers(51, 0, down);
				break;

			case 0xFC:
				keyboard.sendKeyWithModifiers(27, 0, down);
				break;

			case 0x11F:
				keyboard.sendKeyWithModifiers(26, 0, down);
				break;

			case 0x131:
				keyboard.sendKeyWithModifiers(23, 0, down);
				break;

			case 0x15F:
				keyboard.sendKeyWithModifiers(39, 0, down);
				break;

			// Unmatched codes send nothing and return false; '<', space and 0x69 fall through here
			// only if they are passed to the wrong method.
			default:
				recognized = false;
				break;
		}
		return recognized;
	}

	/**
	 * Same contract as sendKeyChar, but three codes ('<', space and 0x69) are in both methods, so
	 * the caller's choice of method changes what is sent.
	 */
	@Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int keyCode, boolean down)
			throws RdplibException, InterruptedException
	{
		boolean recognized = true;
		switch (keyCode)
		{
			// These three codes below 0x20 are the only entries in these layouts with modifier
			// value 2. They reuse scan codes 26, 43 and 27, which carry 0x11F, ',' and 0xFC
			// unmodified.
			case 0x1B:
				keyboard.sendKeyWithModifiers(26, 2, down);
				break;

			case 0x1C:
				keyboard.sendKeyWithModifiers(43, 2, down);
				break;

			case 0x1D:
				keyboard.sendKeyWithModifiers(27, 2, down);
				break;

			// sendKeyChar sends this same scan code 57 with modifier 0.
			case ' ':
				keyboard.sendKeyWithModifiers(57, 1, down);
				break;

			case '!':
				keyboard.sendKeyWithModifiers(2, 1, down);
				break;

			case '#':
				keyboard.sendKeyWithModifiers(4, 32, down);
				break;

			case '$':
				keyboard.sendKeyWithModifiers(5, 32, down);
				break;

			case '%':
				keyboard.sendKeyWithModifiers(6, 1, down);
				break;

			case '&':
				keyboard.sendKeyWithModifiers(7, 1, down);
				break;

			// The apostrophe is a modifier-1 character on scan code 3 here, whereas the Spanish
			// and Swedish layouts send it from sendKeyChar.
			case '\'':
				keyboard.sendKeyWithModifiers(3, 1, down);
				break;

			case '(':
				keyboard.sendKeyWithModifiers(9, 1, down);
				break;

			case ')':
				keyboard.sendKeyWithModifiers(10, 1, down);
				break;

			case '+':
				keyboard.sendKeyWithModifiers(5, 1, down);
				break;

			case '/':
				keyboard.sendKeyWithModifiers(8, 1, down);
				break;

			case ':':
				keyboard.sendKeyWithModifiers(53, 1, down);
				break;

			case ';':
				keyboard.sendKeyWithModifiers(43, 1, down);
				break;

			// '<' differs by method in its scan code, not only its modifier: sendKeyChar sends 86
			// with 0, and this method sends 41 with 32.
			case '<':
				keyboard.sendKeyWithModifiers(41, 32, down);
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
				keyboard.sendKeyWithModifiers(16, 32, down);
				break;

			case '[':
				keyboard.sendKeyWithModifiers(9, 32, down);
				break;

			case '\\':
				keyboard.sendKeyWithModifiers(12, 32, down);
				break;

			case ']':
				keyboard.sendKeyWithModifiers(10, 32, down);
				break;

			case '^':
				keyboard.sendKeyWithModifiers(4, 1, down);
				break;

			case '_':
				keyboard.sendKeyWithModifiers(13, 1, down);
				break;

			case '`':
				keyboard.sendKeyWithModifiers(43, 32, down);
				break;

			// 0x69 also appears in sendKeyChar, where it sends 40 unmodified. Here it sends 23
			// with modifier 32, the code that 0x131 uses unmodified and 0x49 uses with modifier 1.
			case 0x69:
				keyboard.sendKeyWithModifiers(23, 32, down);
				break;

			case '{':
				keyboard.sendKeyWithModifiers(8, 32, down);
				break;

			case '|':
				keyboard.sendKeyWithModifiers(13, 32, down);
				break;

			case '}':
				keyboard.sendKeyWithModifiers(11, 32, down);
				break;

			case '~':
				keyboard.sendKeyWithModifiers(27, 32, down);
				break;

			case 0xA3:
				keyboard.sendKeyWithModifiers(3, 32, down);
				break;

			case 0xA8:
				keyboard.sendKeyWithModifiers(26, 32, down);
				break;

			case 0xB4:
				keyboard.sendKeyWithModifiers(39, 32, down);
				break;

			case 0xBD:
				keyboard.sendKeyWithModifiers(6, 32, down);
				break;

			// 33 is 32 + 1, so this entry carries both modifier values on scan code 30. 0xE6 just
			// below uses 30 with 32, and 0x61 uses 30 unmodified.
			case 0xC6:
				keyboard.sendKeyWithModifiers(30, 33, down);
				break;

			case 0xC7:
				keyboard.sendKeyWithModifiers(52, 1, down);
				break;

			case 0xD6:
				keyboard.sendKeyWithModifiers(51, 1, down);
				break;

			case 0xDC:
				keyboard.sendKeyWithModifiers(27, 1, down);
				break;

			case 0xDF:
				keyboard.sendKeyWithModifiers(31, 32, down);
				break;

			case 0xE6:
				keyboard.sendKeyWithModifiers(30, 32, down);
				break;

			case 0xE9:
				keyboard.sendKeyWithModifiers(41, 1, down);
				break;

			// 0x11E and 0x15E share scan codes 26 and 39 with 0x11F and 0x15F from sendKeyChar,
			// differing only in modifier 1. 0x130 instead shares 40 with lowercase 0x69.
			case 0x11E:
				keyboard.sendKeyWithModifiers(26, 1, down);
				break;

			case 0x130:
				keyboard.sendKeyWithModifiers(40, 1, down);
				break;

			case 0x15E:
				keyboard.sendKeyWithModifiers(39, 1, down);
				break;

			// This entry is scan code 18 with modifier 32, whereas the Spanish and Swedish tables
			// send 0x20AC on scan code 6.
			case 0x20AC:
				keyboard.sendKeyWithModifiers(18, 32, down);
				break;

			// The ASCII capitals also reach here and return false, since sendKeyChar holds them.
			default:
				recognized = false;
				break;
		}
		return recognized;
	}

}
