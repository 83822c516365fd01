/*
 * When the dialog this listener is registered on is cancelled, it marks the activity's state
 * callback as cancelled and then finishes that activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class ActivationCancelListener3 implements
		DialogInterface.OnCancelListener {
	private ActivationActivity activity;

	public ActivationCancelListener3(ActivationActivity a) {
		activity = a;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.state.callback.cancelled = true;
		activity.finish();
	}
}
