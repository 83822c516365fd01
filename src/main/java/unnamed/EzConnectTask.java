package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

/**
 * Connects to the EzConnect server off the UI thread. If no activity is attached when it ends, the
 * outcome is kept in result.
 */
public final class EzConnectTask extends AsyncTask<String, Void, ConnectResult> {

	public EzConnectSettingsActivity activity;
	public boolean cancelled = false;
	public ConnectResult result;
	public boolean done = false;
	private final App app;

	/**
	 * Creates the task for the given settings activity
	 * @param activity EzConnect settings activity
	 */
	EzConnectTask(EzConnectSettingsActivity activity) {
		this.activity = activity;
		this.app = App.getInstance(activity);
	}

	/**
	 * Runs on the UI thread before the connection attempt starts
	 */
	@Override
	protected final void onPreExecute() {
		EzConnectSettingsActivity.showConnectProgress(activity);
	}

	/**
	 * Runs the connection attempt in the background
	 * @param connectParams user name and password
	 * @return connection result
	 */
	@Override
	protected final ConnectResult doInBackground(final String... connectParams) {
		return doConnect(connectParams);
	}

	/**
	 * Delivers the result to the activity, or keeps it if no activity is attached
	 * @param result connection result
	 */
	@Override
	protected final void onPostExecute(final ConnectResult result) {
		done = true;
		// activity is null while detached, and the outcome then waits in the result field.
		if (activity != null) {
			activity.connectionState.task = null;
			activity.progressDialog.dismiss();
			result.display(activity);
		} else {
			this.result = result;
		}
	}

	/**
	 * Marks the task as cancelled and closes the progress dialog
	 * @param result connection result
	 */
	@Override
	protected final void onCancelled(final ConnectResult result) {
		cancelled = true;
		if (activity != null) {
			activity.connectionState.task = null;
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Connects to the server and waits until the connection succeeds or fails
	 * @param connectParams user name and password
	 * @return connection result, or null if cancelled
	 */
	private ConnectResult doConnect(String... connectParams) {
		final App app = this.app;
		P2pProvider p2pProvider = app.getP2pProvider(true);
		// Any earlier connection and session are dropped before the new attempt.
		p2pProvider.disconnectFromServer();
		app.clearSession();
		ConnectResult result;
		// Cancellation is checked after each blocking step, and a cancelled run returns null.
		if (isCancelled()) {
			result = null;
		} else {
			final Object lock = new Object();
			// Single-element arrays let the callback write values that this thread reads under the
			// lock.
			final int[] status = { 0 };
			final String[] errorMsg = new String[1];
			ConnectionCallback callback = new ConnectionCallback(lock,
					status, errorMsg);
			p2pProvider.addListener(callback);
			final String username = connectParams[0];
			final String password = connectParams[1];
			final ConnectionInfo2 addr = app.getXmppServerAddress();
			
			p2pProvider.connectToServer(addr.host, addr.port, username, password,
					P2pProvider.createClientId(), app.isIgnoreBadXmppCertificate());
			if (isCancelled()) {
				p2pProvider.removeListener(callback);
				result = null;
			} else {
				// status 2: connected, status 3: connection failed
				synchronized (lock) {
					// The loop ignores intermediate status codes, and interruption does not end
					// the wait.
					while (status[0] != 2
							&& status[0] != 3) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				p2pProvider.removeListener(callback);
				if (isCancelled()) {
					result = null;
				} else {
					// Reaching here with any status other than 3 means status 2, connected.
					if (status[0] != 3) {
						result = new SuccessResult(username, password);
					} else {
						result = new ErrorResult(errorMsg[0]);
					}
				}
			}
		}
		return result;
	}
}
