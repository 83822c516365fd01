/*
 * When any dialog button is clicked, asks the MainActivity to show its managed dialog with id 1
 * via showDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class ShowDialogOnClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	public ShowDialogOnClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showDialog(1);
	}
}
