/*
 * Receives text and key input from the Android input method and forwards it to the session's
 * keyboard emulator, instead of editing a local buffer. Most overrides only log when
 * App.debugLogging is set and then defer to BaseInputConnection. Committed text, and composing
 * text when SessionView.isProcessSetComposingText allows it, is sent one character at a time
 * through sendChars. Deletions become backspace taps, the IME_NULL editor action becomes a line
 * feed, and key-down events become a press/release pair. Every forwarding path looks up the
 * emulator through SessionView and skips the send when it is null, so that input is dropped but
 * still reported as handled.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.SessionView;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

public final class RdpInputConnection extends BaseInputConnection {

	/**
	 * Session whose keyboard emulator receives all forwarded input. The emulator is fetched again
	 * on each call, not cached, so an emulator created or replaced later is picked up.
	 */
	private SessionView view;

	public RdpInputConnection(SessionView view, View targetView) {
		// Passing false for fullEditor tells BaseInputConnection that this is not a full text
		// editor.
		super(targetView, false);

		this.view = view;
	}
	
	/**
	 * The logging overrides from here through setSelection change no behaviour; each returns
	 * whatever BaseInputConnection returns.
	 */
	@Override
	public final boolean beginBatchEdit() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.beginBatchEdit");
		
		return super.beginBatchEdit();
	}
	
	@Override
	public final boolean clearMetaKeyStates(int states) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.clearMetaKeyStates, states=" + states);

		return super.clearMetaKeyStates(states);
	}
	
	@Override
	public final boolean commitCompletion(CompletionInfo text) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.commitCompletion");

		return super.commitCompletion(text);
	}
	
	@Override
	public final boolean endBatchEdit() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.endBatchEdit");

		return super.endBatchEdit();
	}
	
	@Override
	public final boolean finishComposingText() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.finishComposingText");

		return super.finishComposingText();
	}
	
	@Override
	public final int getCursorCapsMode(int reqModes) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.getCursorCapsMode, reqModes=" + reqModes);

		return super.getCursorCapsMode(reqModes);
	}
	
	@Override
	public final Editable getEditable() {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.getEditable");

		return super.getEditable();
	}

	@Override
	public final ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.getExtractedText, request=" + request + ", flags=" + flags);
		
		return super.getExtractedText(request, flags);
	}
	
	@Override
	public final CharSequence getTextAfterCursor(int length, int flags) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.getTextAfterCursor, length=" + length + ", flags=" + flags);

		return super.getTextAfterCursor(length, flags);
	}
	
	@Override
	public final CharSequence getTextBeforeCursor(int length, int flags) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.getTextBeforeCursor, length=" + length + ", flags=" + flags);

		return super.getTextBeforeCursor(length, flags);
	}
	
	@Override
	public final boolean performContextMenuAction(int id) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.performContextMenuAction, id=" + id);
		
		return super.performContextMenuAction(id);
	}
	
	@Override
    public final boolean performPrivateCommand(String action, Bundle data) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.performPrivateCommand, action=" + action + ", data=" + data);
		
		return super.performPrivateCommand(action, data);
    }
	
	@Override
	public final boolean reportFullscreenMode(boolean enabled) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.reportFullscreenMode, enabled=" + enabled);
		
		return super.reportFullscreenMode(enabled);
	}
	
	@Override
	public final boolean setSelection(int start, int end) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.setSelection, start=" + start + ", end=" + end);

		return super.setSelection(start, end);
    }
	
	/**
	 * Never calls super, so no composing span is ever stored locally. Returns true in both
	 * branches, so composing text that is not processed is dropped while the IME is told it was
	 * accepted.
	 */
	@Override
	public final boolean setComposingText(CharSequence text, int newCursorPosition) {
		
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.setComposingText, text.length=" + text.length() + ", newCursorPosition=" + newCursorPosition);

		// Turn some composing text modifications into commit text
		if (SessionView.isProcessSetComposingText(this.view)) {
			sendChars(text);
			return true;
		}
		else {
			// Composing text is ignored in this case; nothing is sent to the remote side.
			return true;
		}
	}
	
	/**
	 * The text goes to the remote session instead of the Editable. newCursorPosition is only
	 * logged.
	 */
	@Override
	public final boolean commitText(CharSequence text, int newCursorPosition) {
		
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.commitText, text.length=" + text.length() + ", newCursorPosition=" + newCursorPosition);

		sendChars(text);
		
		return true;
	}
	
	@Override
	public final boolean deleteSurroundingText(int leftLength, int rightLength) {
		
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.deleteSurroundingText, leftLength=" + leftLength + ", rightLength=" + rightLength);

		// Only leftLength is acted on, as that many backspace taps (key 8). For example,
		// leftLength 3 sends three taps; rightLength is only logged.
		int i;
		
		// The try surrounds the whole loop, so an exception on one tap skips the remaining taps.
		try {			
			for (i = 0; i < leftLength; i++) {
				if (SessionView.getKeyboardEmulator(this.view) != null) {
					// backspace
					SessionView.getKeyboardEmulator(this.view).sendKeyTap(8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Only IME_NULL is handled; any other action code returns false. The result is true for
	 * IME_NULL even when the emulator is missing or the tap fails.
	 */
	@Override
	public final boolean performEditorAction(int actionCode) {
		
		boolean result = false;
		
		if (actionCode == EditorInfo.IME_NULL) {
			if (SessionView.getKeyboardEmulator(this.view) != null) {
				try {
					// line feed
					SessionView.getKeyboardEmulator(this.view).sendKeyTap(10);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public final boolean sendKeyEvent(KeyEvent event) {
		
		if (App.debugLogging) Log.v("FenretoRDPClient", "BaseInputConnection.sendKeyEvent, event=" + event);

		try {

			// Only ACTION_DOWN is forwarded. The matching ACTION_UP is ignored, because the down
			// event already sends both the press and the release.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				int unicodeChar = event.getUnicodeChar();

				int keyCode = event.getKeyCode();
				int eventFlags = event.getFlags();
				event.getMetaState();

				int repeatCount = event.getRepeatCount();

				// The input device may be missing; then a null character map is passed along with it.
				Object keyCharacterMapWrapper = KeyEventDeviceCompat.getDevice(event);

				KeyCharacterMap keyCharacterMap = null;

				// The character map is read only when a device was found. Both values go to the
				// emulator, and either may be null.
				if (keyCharacterMapWrapper != null) {
					keyCharacterMap = InputDeviceCompat.getKeyCharacterMap(keyCharacterMapWrapper);							
				}

				// Each event is forwarded as a press followed by a release
				if (SessionView.getKeyboardEmulator(this.view) != null) {
					// A held key that auto-repeats arrives as further down events with a rising
					// repeatCount, and each one sends another full press/release.
					SessionView.getKeyboardEmulator(this.view).onKeyEvent(keyCode, event.getScanCode(), unicodeChar, true, eventFlags, repeatCount, keyCharacterMap, keyCharacterMapWrapper);							
					SessionView.getKeyboardEmulator(this.view).onKeyEvent(keyCode, event.getScanCode(), unicodeChar, false, eventFlags, repeatCount, keyCharacterMap, keyCharacterMapWrapper);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even for ignored ACTION_UP events and after an exception, so the event is
		// always consumed.
		return true;			
	}

	/**
	 * Sends each UTF-16 char as an int key tap, so 'a' goes as 97 and a surrogate pair goes as two
	 * separate taps. A failed tap is logged, and the loop continues with the next char.
	 */
	private void sendChars(CharSequence charSequence) {

		int length = charSequence.length();

		for (int i = 0; i < length; i++) {
			
			try {
				if (SessionView.getKeyboardEmulator(this.view) != null) {
					SessionView.getKeyboardEmulator(this.view).sendKeyTap(charSequence.charAt(i));						
				}
			} catch (RdplibException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
}
