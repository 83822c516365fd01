/*
 * When any dialog button is clicked, starts EzConnectSettingsActivity from the MainActivity with
 * startActivityForResult and request code 1, so the result returns to that activity's
 * onActivityResult.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;
import com.fenreto.android.rdpclient.trial.MainActivity;

public final class OpenEzConnectSettingsListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	public OpenEzConnectSettingsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, EzConnectSettingsActivity.class);
		activity.startActivityForResult(intent, 1);
	}
}
