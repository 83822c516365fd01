/*
 * Keeps a fixed reference to an Android text ClipboardManager.
 */
package unnamed;

import android.text.ClipboardManager;

public final class ClipboardHolder {
	public ClipboardHolder(ClipboardManager cm) {
		this.clipboardManager = cm;
	}
	final public ClipboardManager clipboardManager;
}
