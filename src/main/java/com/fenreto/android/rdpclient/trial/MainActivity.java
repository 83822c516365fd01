/*
 * Entry screen that decides where a launch goes. It shows the license until it is accepted, may
 * ask for the master password, and then either starts a session directly from RdpParameters in the
 * intent, opens a saved server chosen by id, or falls through to the server list. A
 * ConnectionHolder kept across configuration changes holds the server id, the chosen EzConnect
 * server and any ConnectTask. onDestroy detaches the task from the activity, and onResume
 * reattaches it and then applies its finished result, drops it if it was cancelled, or shows the
 * connecting dialog again. Numbered dialogs cover password entry, a wrong password, an invalid
 * shortcut and connect errors.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.RdplibException;

import unnamed.ConnectionHolder;
import unnamed.ConnectTask;
import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.ErrorResult2;
import unnamed.ExitOnCancelListener;
import unnamed.ExitOnCancelListener2;
import unnamed.ExitOnClickListener;
import unnamed.FinishOnCancelDialogListener;
import unnamed.FinishOnCancelListener;
import unnamed.FinishOnClickListener;
import unnamed.FinishOnDialogClickListener;
import unnamed.FinishOnViewClickListener;
import unnamed.LicenseAcceptListener;
import unnamed.MainCancelListener;
import unnamed.CancelFinishListener;
import unnamed.OpenEzConnectSettingsListener;
import unnamed.PasswordEntryListener;
import unnamed.ServerInfo;
import unnamed.ShowDialogOnClickListener;

public class MainActivity extends Activity {
	public ProgressDialog progressDialog;
	public ConnectionHolder state;
	/**
	 * Holds the text for dialog 4. It is filled in before showDialog(4) and read by
	 * onPrepareDialog.
	 */
	private String pendingMessage;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation this reuses the holder returned by onRetainNonConfigurationInstance, so an
		// in-flight connect task and the chosen server are not lost.
		state = ((ConnectionHolder)getLastNonConfigurationInstance());
		if(state == null)
			state = new ConnectionHolder();

		// The database is opened for writing and closed at once; the handle is never used, so only
		// the effect of opening it matters.
		final DatabaseHelper dbHelper = new DatabaseHelper(this, "main", null);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.close();

		final Intent intent = getIntent();

		final SharedPreferences prefs = getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE);

		// Accept license
		if(!prefs.getBoolean("licenseAccepted", false)) {
			// handleIntent is skipped on this path; the intent is handed to the accept listener
			// together with the preferences.
			setContentView(R.layout.license_view);
			final WebView licenseWebView = (WebView)findViewById(R.id.license_content);
			licenseWebView.loadUrl("file:///android_asset/html/eula.html");

			final View acceptButton = findViewById(R.id.accept_button);
			acceptButton.setOnClickListener(new LicenseAcceptListener(this, prefs, intent));
			final View declineButton = findViewById(R.id.decline_button);
			declineButton.setOnClickListener(new FinishOnViewClickListener(this));

		} else
			handleIntent(intent);
	}

	private void handleIntent(final Intent intent) {
		// A value of -1 means no saved server was requested, and launchShortcut branches on it.
		state.timestamp = intent.getLongExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", -1L);
		
		final RdpParameters rdpParameters = (RdpParameters)intent.getSerializableExtra("com.fenreto.android.rdpclient.api.rdp-parameters");
		// There are three outcomes. Parameters in the intent start a session directly. Otherwise,
		// master password dialog 1 is shown when a password exists and the startup flag is set, a
		// server id was given, or EzConnect is enabled. In all other cases launchShortcut runs.
		if(rdpParameters != null)
			// Parameters were passed in the intent and intent contained the request
			// to connect to the server with the provided parameters without storing
			// those parameters in the local database
			try {
				final SessionParameters sessionParameters = new SessionParameters(rdpParameters);
				final Intent sessionIntent = new Intent(this, SessionActivity.class);
				sessionIntent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", sessionParameters);
				startActivity(sessionIntent);
				// finish removes this screen, so Back from the session does not return here.
				finish();
			} catch (RdplibException e) {
				// The SessionParameters constructor rejected the parameters. Its message is shown,
				// and both OK and cancel go to listeners built with this activity.
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(e.getMessage())
				.setPositiveButton(android.R.string.ok, new FinishOnDialogClickListener(this))
				.setOnCancelListener(new FinishOnCancelDialogListener(this))
				.show();
			}
		else if((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", false) || state.timestamp != -1L || App.getInstance(this).isEzConnectEnabled()) &&
			App.getInstance(this).hasMasterPassword())
			showDialog(1);
		else
			launchShortcut();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A task whose activity is null, as onDestroy leaves it, is reattached here and then
		// brought up to date with what happened while it was detached.
		if(state.connectTask != null && state.connectTask.activity == null) {
			state.connectTask.activity = this;
			if(state.connectTask.cancelled)
				state.connectTask = null;
			else if(state.connectTask.finished) {
				final ConnectTask finishedTask = state.connectTask;
				// The holder is cleared before the result is applied, so the result is applied
				// once and a later onResume does not see the task again.
				state.connectTask = null;
				finishedTask.result.apply(this);
			}
			else
				showConnectingDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching makes the task's activity field stop pointing at this destroyed instance; the
		// next instance reattaches it in onResume.
		if(state.connectTask != null)
			state.connectTask.activity = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return state;
	}

	private void showConnectingDialog() {
		progressDialog = new ProgressDialog(this);
		// Touching outside the dialog does not dismiss it; Back cancels it and goes to a cancel
		// listener built with this activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Connecting to " + App.getInstance(this).getXmppServerAddress() + " ...");
		progressDialog.setOnCancelListener(new MainCancelListener(this));
		progressDialog.show();
	}

	private void launchShortcut() {
		if(state.timestamp != -1L) {
			final App application = App.getInstance(this);
			final DatabaseHelper dbHelper = new DatabaseHelper(this, "main", new DatabaseHelperCallback(this));
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// If the database has no row for this id, dialog 3 is shown.
				final ServerInfo selectedServer = ServerInfo.loadById(db, state.timestamp);
				if(selectedServer == null)
					showDialog(3);
				else if(selectedServer instanceof EzConnectServer)
					if(!App.isHandheld())
						finish();
					else {
						// On handheld devices, the EzConnect server is stored in the retained
						// holder so connectToServer and onActivityResult can use it after
						// recreation.
						state.server = (EzConnectServer)selectedServer;

						// Connect to this server
						if(application.isEzConnectEnabled()) {
							// The task is kept in the holder rather than a local variable, so it
							// outlives a configuration change.
							application.connectP2p();
							state.connectTask = new ConnectTask(this);
							state.connectTask.execute();
						} else {
							pendingMessage = "Simple Connect, required to launch this shortcut, is not enabled. Proceed to modify the Simple Connect settings?";
							showDialog(4);
						}
					} 
				else {
					// The database is still open here and is closed in finally only after connect
					// returns, so connect must be done with it by then.
					selectedServer.connect(this, db);
					finish();
				}
			} finally {
				db.close();
			}
		} else {
			// With no server id, the launch falls back to the server list.
			startActivity(new Intent(this, ServersActivity.class));
			finish();
		}
	}

	/**
	 * This relies on state.server having been set by launchShortcut, and finishes right after, as
	 * the other connect paths do.
	 */
	public final void connectToServer() {
		state.server.connect(this, null);
		finish();
	}

	public final void showConnectError(final ErrorResult2 result) {
		// A failed attempt turns EzConnect off before showing the reason, so a later launch sees
		// it disabled.
		App.getInstance(this).setEzConnectEnabled(false);
		pendingMessage = result.errorMessage;
		showDialog(4);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// showDialog builds each id once through this method and reuses the dialog afterwards, so
		// anything that changes per show belongs in onPrepareDialog.
		AlertDialog dialog = null;
		switch(id) {
		case 1:
		{
			final View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_master_password_entry, null);
			final EditText password = (EditText)layout.findViewById(R.id.password_edit);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_on_startup_master_password_entry_title)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new PasswordEntryListener(this, password))
			.setNegativeButton(android.R.string.cancel, new ExitOnClickListener(this))
			.setOnCancelListener(new ExitOnCancelListener2(this))
			.create();
			break;
		}
		case 2:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.alert_incorrect_master_password)
			.setPositiveButton(android.R.string.ok, new ShowDialogOnClickListener(this))
			.setOnCancelListener(new CancelFinishListener(this))
			.create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.alert_invalid_shortcut)
			.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
			.setOnCancelListener(new FinishOnCancelListener(this))
			.create();
			break;
		case 4:
			// The message is blank when the dialog is created; onPrepareDialog sets it from
			// pendingMessage each time the dialog is shown.
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Simple Connect error")
			.setMessage("")
			.setPositiveButton(android.R.string.ok, new OpenEzConnectSettingsListener(this))
			.setOnCancelListener(new ExitOnCancelListener(this))
			.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch(id) {
		case 4: {
			((AlertDialog)dialog).setMessage(pendingMessage);
			break;
		}
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 always finishes this activity; only RESULT_OK connects first, using the
			// server stored in the holder.
			if (resultCode == Activity.RESULT_OK)
				state.server.connect(this, null);
			finish();
			break;
		}
	}

	public static void cancelConnectTask(final MainActivity activity) {
		// Only a running task is cancelled (with interruption) and cleared; a pending or finished
		// task stays in the holder.
		if(activity.state.connectTask != null && activity.state.connectTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.connectTask.cancel(true);
			activity.state.connectTask = null;
		}
	}

	/**
	 * These static wrappers expose the private steps to code that holds only a reference to the
	 * activity.
	 */
	public static void handleIntent(final MainActivity activity, final Intent intent) {
		activity.handleIntent(intent);
	}

	public static void showConnectingDialog(final MainActivity activity) {
		activity.showConnectingDialog();
	}

	public static void launchShortcut(final MainActivity activity) {
		activity.launchShortcut();
	}
}
