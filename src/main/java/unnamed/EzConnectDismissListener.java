/*
 * Passes the cancel event of a dialog on the EzConnect settings screen to the activity's
 * connect-task cancellation. It holds only the activity and ignores which dialog was cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

/**
 * When the dialog is cancelled, the activity's cancelConnectTask takes over.
 */
public final class EzConnectDismissListener implements DialogInterface.OnCancelListener {

	private EzConnectSettingsActivity activity;

	public EzConnectDismissListener(EzConnectSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		EzConnectSettingsActivity.cancelConnectTask(activity);
	}

};
