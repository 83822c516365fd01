/*
 * Ends the given MainActivity with finish() when any dialog button is clicked; neither the dialog
 * nor which button is used.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class FinishOnDialogClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	public FinishOnDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
