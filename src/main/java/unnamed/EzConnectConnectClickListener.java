/*
 * Handles the connect button on the EzConnect settings screen. When the checkbox is checked, it
 * validates the user name and starts a background connection task, kept in the activity's
 * connection state. Otherwise it tears down an active EzConnect setup and closes the screen.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

public final class EzConnectConnectClickListener implements View.OnClickListener {
	
	private EzConnectSettingsActivity activity;

	private App app;

	private CheckBox checkBox;

	public EzConnectConnectClickListener(EzConnectSettingsActivity activity, App app, CheckBox checkBox) {
		this.activity = activity;
		this.app = app;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		final App application = app;
		boolean currentlyEnabled = application.isEzConnectEnabled();
		if (checkBox.isChecked()) {
			String username = EzConnectSettingsActivity.getUsernameEdit(activity).getText().toString().trim();
			// A blank or whitespace-only user name shows dialog 1 with the error and starts
			// nothing.
			if (username.length() == 0) {
				EzConnectSettingsActivity.setErrorMessage(activity, "Please enter a user name");
				activity.showDialog(1);
				return;
			}
			// The password is taken as typed, not trimmed like the user name.
			String password = EzConnectSettingsActivity.getPasswordEdit(activity).getText().toString();
			EzConnectTask task = new EzConnectTask(activity);
			// Stored before execute so the activity holds the running task; the task clears this
			// field when it finishes or is cancelled.
			activity.connectionState.task = task;
			task.execute(username, password);
		} else {
			// Unchecking only does work if EzConnect was on: it drops the server link, blanks the
			// saved credentials and turns the flag off.
			if (currentlyEnabled) {
				P2pProvider provider = application.getP2pProvider(false);
				if (provider != null) {
					provider.disconnectFromServer();
				}
				application.saveEzConnectCredentials("","");
				application.setEzConnectEnabled(false);
			}
			activity.finish();
		}
	}

};
