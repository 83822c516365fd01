/*
 * Dialog button listener that finishes the remote assistance activity whichever button was
 * pressed, since the which argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.RemoteAssistanceActivity;

public final class RemoteAssistanceCloseListener implements
		DialogInterface.OnClickListener {

	private RemoteAssistanceActivity activity;

	public RemoteAssistanceCloseListener(RemoteAssistanceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

};
