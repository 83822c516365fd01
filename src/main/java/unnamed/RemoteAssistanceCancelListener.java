/*
 * Dialog cancel listener that finishes the remote assistance activity, so cancelling the dialog
 * also closes the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.RemoteAssistanceActivity;

public final class RemoteAssistanceCancelListener implements
		DialogInterface.OnCancelListener {

	private RemoteAssistanceActivity activity;

	public RemoteAssistanceCancelListener(RemoteAssistanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}

};
