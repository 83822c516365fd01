package unnamed;

import android.content.DialogInterface;

/**
 * Closes the dialog, whichever button was pressed.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

	/**
	 * Default dismiss click listener
	 */
	public DismissClickListener() { }
	
	/**
	 * On click listener method
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

};
