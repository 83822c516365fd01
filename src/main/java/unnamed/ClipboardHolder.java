package unnamed;

import android.text.ClipboardManager;

public final class ClipboardHolder {
	public ClipboardHolder(ClipboardManager cm) {
		this.cm = cm;
	}
	final public ClipboardManager cm;
}
