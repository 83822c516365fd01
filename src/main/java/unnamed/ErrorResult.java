/*
 * The error outcome of a connection attempt, carrying the message reported for the failure.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

public final class ErrorResult implements ConnectResult {

	public final String message;

	public ErrorResult(String message) {
		this.message = message;
	}
	
	/**
	 * Routes this result to the activity's connect-error handler.
	 */
	@Override
	public final void display(EzConnectSettingsActivity activity) {
		activity.onConnectError(this);
	}

}
