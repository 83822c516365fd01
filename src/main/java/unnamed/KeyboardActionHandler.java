/*
 * Receives key events from the on-screen keyboard views and turns each key into an action:
 * switching keyboard pages, forwarding a modifier toggle, or sending key presses through the
 * controller's keyboardStateListener. onKey first maps the raw key code to an index with
 * controller.keycodeToIndex and then dispatches on that index, so the index table and the cases
 * here must agree. Indices 1 to 4 change the shown keyboard, 5 to 8 forward modifier state, 9 to
 * 36 tap one key, and 37 to 71 send a fixed combination. The other callbacks only log when debug
 * logging is on.
 */
package unnamed;

import android.inputmethodservice.KeyboardView;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;

final class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
	
	private SoftKeyboardController controller;
	

	KeyboardActionHandler(SoftKeyboardController controller) {
		this.controller = controller;
	}
	
	
	/**
	 * Only primaryCode is used; the alternative codes in keyCodes are ignored.
	 */
	public final void onKey(int primaryCode, int[] keyCodes) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::onKey, primaryCode="+primaryCode);
		try {
			// Indices 5 to 8 are the same values ControlBarKeyboard uses to find its modifier
			// keys. An index with no case below falls out of the switch, and the key does nothing.
			int index = controller.keycodeToIndex(primaryCode);

			/* handle soft keyboard buttons */
			switch (index) {
			// Keyboard id 0 is stored as the last keyboard before the views are rebuilt, and only
			// then is the system soft input shown.
			case 1:
				controller.setLastKeyboardId(0);
				controller.rebuildKeyboardViews();
				controller.showSoftInput();
				return;
			// Indices 2 and 3 select secondary keyboard ids 1 and 2, using the same store, rebuild
			// and show order as index 1.
			case 2:
				controller.setLastKeyboardId(1);
				controller.rebuildKeyboardViews();
				controller.showSecondaryKeyboard();
				return;
			case 3:
				controller.setLastKeyboardId(2);
				controller.rebuildKeyboardViews();
				controller.showSecondaryKeyboard();
				return;
			case 4:
				/* cycle through the keyboards */
				{
					// getKeyboardIds must not be empty. With an empty array, keyboardIds[...]
					// throws, and the catch below rethrows it.
					int[] keyboardIds = controller.getKeyboardIds();
					// The position only advances when the shortcut keyboard is already showing.
					// From any other page the first press reopens the remembered position without
					// moving it. Example with three ids and lastShortcutIndex 2: index2 becomes 3,
					// reaches the array length, and wraps to 0 before it is stored.
					if (controller.isShortcutKeyboard()) { 
						int index2 = controller.lastShortcutIndex;
						index2++;
						if (index2 >= keyboardIds.length) index2 = 0;
						controller.setLastShortcutIndex(index2);
					}
					controller.setLastKeyboardId(keyboardIds[controller.lastShortcutIndex]);
					controller.rebuildKeyboardViews();
					controller.showSecondaryKeyboard();
				}
				return;
			/* toggle modifiers from the control bar */
			case 5:
				// Each modifier key on the control bar toggles. Its current on state, read from
				// the controller, is sent as a press or a release. The modifier therefore stays
				// pressed between taps until it is toggled off again.
				controller.keyboardStateListener.sendShift(controller.isShiftOn());
				return;
			case 6:
				controller.keyboardStateListener.sendCtrl(controller.isCtrlOn());
				return;
			case 7:
				controller.keyboardStateListener.sendAlt(controller.isAltOn());
				return;
			case 8:
				controller.keyboardStateListener.sendWin(controller.isWinOn());
				return;
			/* single keys: press and release */
			case 9:
				// Each plain key is sent as a press immediately followed by a release, so one tap
				// gives one complete keystroke and no key is left down.
				controller.keyboardStateListener.sendF1(true);
				controller.keyboardStateListener.sendF1(false);
				return;
			case 10:
				controller.keyboardStateListener.sendF2(true);
				controller.keyboardStateListener.sendF2(false);
				return;
			case 11:
				controller.keyboardStateListener.sendF3(true);
				controller.keyboardStateListener.sendF3(false);
				return;
			case 12:
				controller.keyboardStateListener.sendF4(true);
				controller.keyboardStateListener.sendF4(false);
				return;
			case 13:
				controller.keyboardStateListener.sendF5(true);
				controller.keyboardStateListener.sendF5(false);
				return;
			case 14:
				controller.keyboardStateListener.sendF6(true);
				controller.keyboardStateListener.sendF6(false);
				return;
			case 15:
				controller.keyboardStateListener.sendF7(true);
				controller.keyboardStateListener.sendF7(false);
				return;
			case 16:
				controller.keyboardStateListener.sendF8(true);
				controller.keyboardStateListener.sendF8(false);
				return;
			case 17:
				controller.keyboardStateListener.sendF9(true);
				controller.keyboardStateListener.sendF9(false);
				return;
			case 18:
				controller.keyboardStateListener.sendF10(true);
				controller.keyboardStateListener.sendF10(false);
				return;
			case 19:
				controller.keyboardStateListener.sendF11(true);
				controller.keyboardStateListener.sendF11(false);
				return;
			case 20:
				controller.keyboardStateListener.sendF12(true);
				controller.keyboardStateListener.sendF12(false);
				return;
			case 21:
				controller.keyboardStateListener.sendEscape(true);
				controller.keyboardStateListener.sendEscape(false);
				return;
			case 22:
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				return;
			case 23:
				controller.keyboardStateListener.sendDelete(true);
				controller.keyboardStateListener.sendDelete(false);
				return;
			case 24:
				controller.keyboardStateListener.sendHome(true);
				controller.keyboardStateListener.sendHome(false);
				return;
			case 25:
				controller.keyboardStateListener.sendEnd(true);
				controller.keyboardStateListener.sendEnd(false);
				return;
			case 26:
				controller.keyboardStateListener.sendPageUp(true);
				controller.keyboardStateListener.sendPageUp(false);
				return;
			case 27:
				controller.keyboardStateListener.sendPageDown(true);
				controller.keyboardStateListener.sendPageDown(false);
				return;
			case 28:
				controller.keyboardStateListener.sendPrintScreen(true);
				controller.keyboardStateListener.sendPrintScreen(false);
				return;
			case 29:
				controller.keyboardStateListener.sendLeft(true);
				controller.keyboardStateListener.sendLeft(false);
				return;
			case 30:
				controller.keyboardStateListener.sendUp(true);
				controller.keyboardStateListener.sendUp(false);
				return;
			case 31:
				controller.keyboardStateListener.sendDown(true);
				controller.keyboardStateListener.sendDown(false);
				return;
			case 32:
				controller.keyboardStateListener.sendRight(true);
				controller.keyboardStateListener.sendRight(false);
				return;
			case 33:
				// Pause is sent with a single call and no separate release, unlike the keys around
				// it.
				controller.keyboardStateListener.sendPause();
				return;
			case 34:
				controller.keyboardStateListener.sendInsert(true);
				controller.keyboardStateListener.sendInsert(false);
				return;
			case 35:
				controller.keyboardStateListener.sendEnter(true);
				controller.keyboardStateListener.sendEnter(false);
				return;
			case 36:
				controller.keyboardStateListener.sendSpace(true);
				controller.keyboardStateListener.sendSpace(false);
				return;
				/* handle shortcuts */
			case 37:
				// Combinations press the modifiers first, then tap or press and release the main
				// key, then release the modifiers in reverse order. The main key therefore arrives
				// while every modifier for it is down. Cases 37 to 47 hold Ctrl alone.
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('a');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 38:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('c');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 39:
				// Keys that are not characters, such as End, Home, Tab, F4 and Print Screen, use
				// their own press and release calls inside the Ctrl hold instead of sendKeyTap.
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendEnd(true);
				controller.keyboardStateListener.sendEnd(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 40:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendF4(true);
				controller.keyboardStateListener.sendF4(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 41:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendHome(true);
				controller.keyboardStateListener.sendHome(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 42:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendPrintScreen(true);
				controller.keyboardStateListener.sendPrintScreen(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 43:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 44:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('v');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 45:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('x');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 46:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('y');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 47:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendKeyTap('z');
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 48:
				// From here a second modifier is pressed inside Ctrl, giving three levels of
				// nesting. The release order mirrors the press order exactly, as for Ctrl, Alt and
				// Delete here.
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendDelete(true);
				controller.keyboardStateListener.sendDelete(false);
				controller.keyboardStateListener.sendAlt(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 49:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendKeyTap('v');
				controller.keyboardStateListener.sendAlt(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 50:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendShift(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 51:
				controller.keyboardStateListener.sendCtrl(true);
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendEscape(true);
				controller.keyboardStateListener.sendEscape(false);
				controller.keyboardStateListener.sendShift(false);
				controller.keyboardStateListener.sendCtrl(false);
				return;
			case 52:
				// Alt combinations start here. Case 57 adds Shift inside Alt the same way cases 50
				// and 51 add it inside Ctrl.
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendEnter(true);
				controller.keyboardStateListener.sendEnter(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 53:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendF4(true);
				controller.keyboardStateListener.sendF4(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 54:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendF6(true);
				controller.keyboardStateListener.sendF6(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 55:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendPrintScreen(true);
				controller.keyboardStateListener.sendPrintScreen(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 56:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 57:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendShift(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			case 58:
				// Win combinations follow the same pattern, with Win held around a letter tap, F1,
				// Pause or Tab.
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('d');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 59:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('e');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 60:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('f');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 61:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendF1(true);
				controller.keyboardStateListener.sendF1(false);
				controller.keyboardStateListener.sendWin(false);
				return;
			case 62:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('l');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 63:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('m');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 64:
				controller.keyboardStateListener.sendWin(true);
				// Pause is again a single call, here inside the Win hold.
				controller.keyboardStateListener.sendPause();
				controller.keyboardStateListener.sendWin(false);
				return;
			case 65:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendKeyTap('r');
				controller.keyboardStateListener.sendWin(false);
				return;
			case 66:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendWin(false);
				return;
			case 67:
				controller.keyboardStateListener.sendWin(true);
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendShift(false);
				controller.keyboardStateListener.sendWin(false);
				return;
			case 68:
				// Shift-only combinations wrap Delete, F10 or Tab.
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendDelete(true);
				controller.keyboardStateListener.sendDelete(false);
				controller.keyboardStateListener.sendShift(false);
				return;
			case 69:
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendF10(true);
				controller.keyboardStateListener.sendF10(false);
				controller.keyboardStateListener.sendShift(false);
				return;
			case 70:
				controller.keyboardStateListener.sendShift(true);
				controller.keyboardStateListener.sendTab(true);
				controller.keyboardStateListener.sendTab(false);
				controller.keyboardStateListener.sendShift(false);
				return;
			case 71:
				controller.keyboardStateListener.sendAlt(true);
				controller.keyboardStateListener.sendShift(true);
				// Alt and Shift are pressed and released with no key between them, so the modifier
				// sequence is the whole action.
				controller.keyboardStateListener.sendShift(false);
				controller.keyboardStateListener.sendAlt(false);
				return;
			}

		} catch (Exception ex) {
			// Any failure is rethrown wrapped in a RuntimeException because onKey cannot declare
			// checked exceptions; nothing is logged here.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Press and release need no handling because onKey does all the work; they only log the raw
	 * code.
	 */
	public final void onPress(int primaryCode) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::onPress, primaryCode="+primaryCode);
	}

	
	public final void onRelease(int primaryCode) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::onRelease, primaryCode="+primaryCode);
	}

	
	/**
	 * Text and swipe events are ignored apart from the debug log.
	 */
	public final void onText(CharSequence arg0) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::onText, text="+arg0);
	}

	
	public final void swipeDown() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::swipeDown");		
	}

	
	public final void swipeLeft() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::swipeLeft");		
	}

	
	public final void swipeRight() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::swipeRight");		
	}
	
	
	
	
	public final void swipeUp() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "OnKeyboardActionListener::swipeUp");		
	}
	
}
