package unnamed;

import android.text.SpannableStringBuilder;

import com.fenreto.android.rdpclient.trial.SessionView;

/**
 * The text a CharacterPickerDialog inserts into: each character picked is typed into the session
 * instead of being stored.
 */
public final class CharacterPickListener extends SpannableStringBuilder {
	private SessionView view;

	public CharacterPickListener(SessionView view) {
		this.view = view;
	}

	@Override
	public SpannableStringBuilder insert(int where, CharSequence text) {
		try {
			for (int i = 0; i < text.length(); i++)
				SessionView.getKeyboardEmulator(this.view).sendKeyTap(text.charAt(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
