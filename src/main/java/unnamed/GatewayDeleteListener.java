package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.GatewaysActivity;

public final class GatewayDeleteListener implements DialogInterface.OnClickListener {

	/**
	 * Gateway current activity which trigger the click
	 */
	private GatewaysActivity activity;

	/**
	 * GateWay Delete Listener constructor
	 * @param activity gateways activity
	 */
	public GatewayDeleteListener(GatewaysActivity activity) {
		this.activity = activity;
		
	}

	/**
	 * Deletes the selected gateway and refreshes the list
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Deletes under the database lock, and the database is closed even if deleting fails.
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseSession session = GatewaysActivity.getDbHelper(activity).getSession();
			try {
				activity.state.gateway.delete(session);
			} finally {
				session.database.close();
			}
		}
		// The list is refreshed after the lock is released.
		GatewaysActivity.reloadGatewayList(activity);
	}

};
