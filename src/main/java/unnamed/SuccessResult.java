/*
 * The successful outcome of a connection attempt, holding the user name and password that were
 * used.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

public final class SuccessResult implements ConnectResult {

	public final String userName;
	public final String password;

	public SuccessResult(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Hands this result to the activity's connect-success handler.
	 */
	@Override
	public final void display(EzConnectSettingsActivity activity) {
		activity.onConnectSuccess(this);
	}
}
