/*
 * Ends the given MainActivity with finish() whenever the dialog it listens to is cancelled; the
 * dialog argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	private MainActivity activity;
	
	public ExitOnCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
