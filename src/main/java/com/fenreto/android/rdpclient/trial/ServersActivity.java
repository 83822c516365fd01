/*
 * Shows the saved servers merged with the Simple Connect peers the P2P provider currently reports,
 * and runs the backup, restore and two file imports as tasks held in a ServersTasks object. That
 * object outlives configuration changes through onRetainNonConfigurationInstance. onCreate
 * reattaches each of its four tasks and onDestroy detaches them, so a task that finishes between
 * two instances leaves its error for the next one. Other classes reach private state through the
 * static accessors below. Actions that need stored passwords are parked in pendingDialogRunnable
 * and dialog 1 is shown while a master password exists but is locked; otherwise they run at once.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ConfirmClickListener;
import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.ExportCancelListener;
import unnamed.ImportCancelListener;
import unnamed.NamedCode;
import unnamed.OpenEzConnectSettingsListener2;
import unnamed.P2pPeer;
import unnamed.RdpFileImportTask;
import unnamed.RdpFileLoadTask;
import unnamed.RdpUtils;
import unnamed.ScanCancelListener;
import unnamed.SearchCancelListener;
import unnamed.ServerComparator;
import unnamed.ServerConnectTask;
import unnamed.ServerEditAction;
import unnamed.ServerInfo;
import unnamed.ServerItemClickListener;
import unnamed.ServerListAdapter;
import unnamed.ServerListener;
import unnamed.ServerSelectAction;
import unnamed.ServersConfirmListener;
import unnamed.ServersImportAction;
import unnamed.ServersRefreshAction;
import unnamed.ServersTasks;
import unnamed.StartTaskClickListener;

/**
 * The server list: saved direct and Simple Connect servers, plus the Simple Connect servers found
 * online. Tapping a server connects to it; the menus add, edit, clone and delete servers, import
 * servers, back up and restore the app data and open the other screens. Actions that need the
 * stored passwords wait behind the master password dialog of the base class.
 */
public class ServersActivity extends MasterPasswordListActivity
{
	/**
	 * Running tasks and the server picked for deletion; kept across configuration changes.
	 */
	public ServersTasks tasks;

	// Progress of the backup, the restore, the .rdp file import and the server list import
	public ProgressDialog connectDialog;
	public ProgressDialog removeDialog;
	public ProgressDialog importDialog;
	public ProgressDialog loadDialog;

	/**
	 * Opened on the "main" database for each load or connect and closed right after, in a finally
	 * block.
	 */
	private DatabaseHelper dbHelper;
	private Handler handler;
	/**
	 * Added to the P2P provider in onResume and removed in onPause, so provider updates arrive
	 * only while the list is in front.
	 */
	private ServerListener serverListener;
	/**
	 * Starts true, so the activity counts as paused until its first onResume.
	 */
	private boolean paused = true;
	/**
	 * Text for the next error or status dialog; onPrepareDialog copies it in each time dialog 103
	 * or 104 is shown.
	 */
	private String pendingMessage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Non-null only when this instance replaces one destroyed by a configuration change; the
		// retained object still holds that instance's tasks.
		this.tasks = (ServersTasks) getLastNonConfigurationInstance();
		if (this.tasks == null) {
			this.tasks = new ServersTasks();
		}

		setContentView(R.layout.servers);

		this.handler = new Handler();
		this.dbHelper = new DatabaseHelper(this, "main", new DatabaseHelperCallback(this));
		this.serverListener = new ServerListener(this);

		// There is one progress dialog per task, and onCreate shows each again while its task
		// still runs.
		this.connectDialog = createProgressDialog(R.string.backup_progress_message, new ExportCancelListener(this));
		this.removeDialog = createProgressDialog(R.string.restore_progress_message, new ImportCancelListener(this));
		this.importDialog = createProgressDialog(R.string.import_rdp_file_progress_message, new ScanCancelListener(this));
		this.loadDialog = createProgressDialog(R.string.import_server_list_progress_message, new SearchCancelListener(this));

		ListView listView = getListView();
		listView.setOnItemClickListener(new ServerItemClickListener(this));
		// A long press opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		App.getInstance(this).showCrashReportPrompt(this);

		// Tasks started by an earlier instance report here now; finished ones are acted on at once.
		if (this.tasks.connectTask != null) {
			this.tasks.connectTask.activity = this;
			if (this.tasks.connectTask.finished) {
				Exception error = this.tasks.connectTask.error;
				// Cleared before the error is shown, so the retained object does not report the
				// same outcome again after another rotation. The restore, .rdp import and server
				// list import tasks below are handled the same way.
				this.tasks.connectTask = null;
				if (error != null)
					showError(this, error);
			} else {
				// Still running: this new dialog takes the place of the one dismissed in
				// onDestroy.
				this.connectDialog.show();
			}
		}
		if (this.tasks.removeTask != null) {
			this.tasks.removeTask.activity = this;
			if (this.tasks.removeTask.finished) {
				Exception error = this.tasks.removeTask.error;
				this.tasks.removeTask = null;
				if (error != null)
					showError(this, error);
			} else {
				this.removeDialog.show();
			}
		}
		if (this.tasks.importTask != null) {
			this.tasks.importTask.activity = this;
			if (this.tasks.importTask.finished) {
				Exception error = this.tasks.importTask.error;
				this.tasks.importTask = null;
				if (error != null)
					showError(this, error);
			} else {
				this.importDialog.show();
			}
		}
		if (this.tasks.loadTask != null) {
			this.tasks.loadTask.activity = this;
			if (this.tasks.loadTask.finished) {
				Exception error = this.tasks.loadTask.error;
				this.tasks.loadTask = null;
				if (error != null)
					showError(this, error);
			} else {
				this.loadDialog.show();
			}
		}
	}

	private ProgressDialog createProgressDialog(int messageId, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressDialog dialog = new ProgressDialog(this);
		// Only the back key can cancel, which runs the cancel listener; a stray touch cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getString(messageId));
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The same object comes back from getLastNonConfigurationInstance in the next onCreate.
		return this.tasks;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.paused = false;
		App app = App.getInstance(this);
		// Simple Connect signs in with its stored password, so a locked master password is asked
		// for first.
		if (App.isHandheld() && app.isEzConnectEnabled()) {
			// Registered before the refresh or the password dialog, so the list can follow the
			// provider in either case.
			app.getP2pProvider(true).addListener(this.serverListener);
			if (app.hasMasterPassword() && !app.isMasterKeyUnlocked()) {
				pendingDialogRunnable = new ServersRefreshAction();
				showDialog(1);
			} else {
				refresh();
			}
		}
		// Runs in every case, so saved servers show even while the master password dialog is up or
		// Simple Connect is off.
		loadServerList();
	}

	@Override
	protected void onPause()
	{
		this.paused = true;
		P2pProvider provider = App.getInstance(this).getP2pProvider(false);
		if (provider != null) {
			// Skipped when no provider is returned.
			provider.removeListener(this.serverListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Running tasks keep their outcome until the next instance picks them up.
		if (this.tasks.connectTask != null)
			this.tasks.connectTask.activity = null;
		if (this.tasks.removeTask != null)
			this.tasks.removeTask.activity = null;
		if (this.tasks.importTask != null)
			this.tasks.importTask.activity = null;
		if (this.tasks.loadTask != null)
			this.tasks.loadTask.activity = null;
		// Dismissed so no dialog window outlives the activity; the next instance shows a fresh one
		// if its task still runs.
		this.connectDialog.dismiss();
		this.removeDialog.dismiss();
		this.importDialog.dismiss();
		this.loadDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Saved servers, then the Simple Connect servers online: a saved one is marked available, an
	 * unknown one is listed unsaved.
	 */
	private void loadServerList()
	{
		// loadAll fills this with the saved Simple Connect servers keyed by peer id, each key
		// mapping to a list, so several saved entries can share one peer.
		Map ezConnectServers = new HashMap();
		ArrayList list;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			list = ServerInfo.loadAll(db, ezConnectServers);
		} finally {
			// Closed in finally, so a failing load does not leave the database open.
			db.close();
		}

		App app = App.getInstance(this);
		if (App.isHandheld() && app.isEzConnectEnabled()) {
			P2pProvider provider = app.getP2pProvider(false);
			if (provider != null) {
				// Example: peers A and B are online and two saved entries exist for A. Both A
				// entries are marked available, and B is added once as an unsaved EzConnectServer.
				for (Iterator i = provider.getServers().iterator(); i.hasNext();) {
					P2pPeer peer = (P2pPeer) i.next();
					ArrayList saved = (ArrayList) ezConnectServers.get(peer.id);
					if (saved != null) {
						for (Iterator j = saved.iterator(); j.hasNext();) {
							((EzConnectServer) j.next()).markAvailable();
						}
					} else {
						EzConnectServer server = new EzConnectServer(peer.id, peer.hostname);
						server.markAvailable();
						list.add(server);
					}
				}
			}
		}

		// Sorted after merging, so unsaved peers take their place among the saved servers.
		Collections.sort(list, new ServerComparator());
		setListAdapter(new ServerListAdapter(this, list));
	}

	public static DatabaseHelper getDatabaseHelper(ServersActivity activity)
	{
		return activity.dbHelper;
	}

	public static Handler getHandler(ServersActivity activity)
	{
		return activity.handler;
	}

	public static boolean isPaused(ServersActivity activity)
	{
		return activity.paused;
	}

	/**
	 * The three list methods here are identical; each reloads from the database and the provider.
	 */
	public static void updateServerList(ServersActivity activity)
	{
		activity.loadServerList();
	}

	public static void refreshServerList(ServersActivity activity)
	{
		activity.loadServerList();
	}

	public static void refreshServers(ServersActivity activity)
	{
		activity.loadServerList();
	}

	/**
	 * Called after a server was deleted: its home screen shortcut goes too.
	 */
	public static void storeServer(ServersActivity activity, ServerInfo server)
	{
		// Uses the same intent and name that createShortcut installs, so the two match.
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activity.getShortcutIntent(server));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, server.description);
		activity.sendBroadcast(intent);
	}

	public static void showError(ServersActivity activity, Exception e)
	{
		// Falls back to toString for exceptions without a message; dialog 103 picks the text up in
		// onPrepareDialog.
		activity.pendingMessage = e.getMessage() != null ? e.getMessage() : e.toString();
		activity.showDialog(103);
	}

	/**
	 * A backup already exists and the user chose to replace it.
	 */
	public static void onConfirmed(ServersActivity activity)
	{
		activity.startBackup();
	}

	// A cancelled progress dialog lets its task finish unwatched.
	public static void onExportCanceled(ServersActivity activity)
	{
		// Detaching means the task, if it finishes later, has no activity to report to. Clearing
		// the field keeps onCreate and onDestroy from touching it.
		if (activity.tasks.connectTask != null) {
			activity.tasks.connectTask.activity = null;
			activity.tasks.connectTask = null;
		}
	}

	public static void onImportCanceled(ServersActivity activity)
	{
		if (activity.tasks.removeTask != null) {
			activity.tasks.removeTask.activity = null;
			activity.tasks.removeTask = null;
		}
	}

	public static void onScanCanceled(ServersActivity activity)
	{
		if (activity.tasks.importTask != null) {
			activity.tasks.importTask.activity = null;
			activity.tasks.importTask = null;
		}
	}

	public static void onSearchCanceled(ServersActivity activity)
	{
		if (activity.tasks.loadTask != null) {
			activity.tasks.loadTask.activity = null;
			activity.tasks.loadTask = null;
		}
	}

	public final void onServerClicked(ServerInfo server)
	{
		// Connecting reads stored passwords, so a locked master key defers it to a
		// ServerSelectAction.
		if (App.getInstance(this).hasMasterPassword() &&
			!App.getInstance(this).isMasterKeyUnlocked()) {

			pendingDialogRunnable = new ServerSelectAction(server);
			showDialog(1);
		} else {
			selectServer(server);
		}
	}

	public final void selectServer(ServerInfo server)
	{
		// The connection reads from the database, which is closed as soon as connect returns, even
		// when it throws.
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			server.connect(this, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Signs in to Simple Connect, then lists what it finds.
	 */
	public final void refresh()
	{
		App.getInstance(this).connectP2p();
		loadServerList();
	}

	public final void showStatus(NamedCode status)
	{
		// Simple Connect is turned off before the status is shown, so onResume does not sign in
		// again until it is re-enabled.
		App.getInstance(this).setEzConnectEnabled(false);
		this.pendingMessage = status.label;
		showDialog(104);
	}

	/**
	 * The restore task has just been started.
	 */
	public final void showProgress()
	{
		this.removeDialog.show();
	}

	private void startBackup()
	{
		// Stored before the dialog and the task start, so a cancel or rotation right away already
		// finds it in tasks.
		this.tasks.connectTask = new ServerConnectTask(this);
		this.connectDialog.show();
		this.tasks.connectTask.execute();
	}

	private void runWithMasterKey(ServerEditAction action)
	{
		if (App.getInstance(this).hasMasterPassword() &&
			!App.getInstance(this).isMasterKeyUnlocked()) {

			pendingDialogRunnable = action;
			showDialog(1);
		} else {
			action.run(this);
		}
	}

	/**
	 * Request 1 imports an .rdp file, request 2 a server list.
	 */
	public final void chooseImportFile(int requestCode)
	{
		Intent intent = new Intent(this, FileExplorerActivity.class);
		// Example: request 2 shows only files matching .*\.xml, and the same code comes back to
		// onActivityResult, which starts an RdpFileLoadTask.
		intent.putExtra("com.fenreto.android.rdpclient.file_filter", requestCode == 1 ? ".*\\.rdp" : ".*\\.xml");
		startActivityForResult(intent, requestCode);
	}

	private void importFile(int requestCode)
	{
		// The importers encrypt the passwords they read with the master key.
		if (App.getInstance(this).hasMasterPassword() &&
			!App.getInstance(this).isMasterKeyUnlocked()) {

			pendingDialogRunnable = new ServersImportAction(requestCode);
			showDialog(1);
		} else {
			chooseImportFile(requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Ignores a cancelled picker or a result without data; unknown request codes fall through
		// the switch.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		File file = (File) data.getSerializableExtra("com.fenreto.android.rdpclient.file");
		switch (requestCode) {
		case 1:
			// Each task is stored in tasks before execute, so onDestroy and the cancel handlers
			// can detach it.
			this.tasks.importTask = new RdpFileImportTask(this);
			this.importDialog.show();
			this.tasks.importTask.execute(new File[] { file });
			break;
		case 2:
			this.tasks.loadTask = new RdpFileLoadTask(this);
			this.loadDialog.show();
			this.tasks.loadTask.execute(new File[] { file });
			break;
		}
	}

	private Intent getShortcutIntent(ServerInfo server)
	{
		// A shortcut starts MainActivity with only this server id in the intent.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(this, MainActivity.class.getName());
		intent.putExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", server.getId());
		return intent;
	}

	private void createShortcut(ServerInfo server)
	{
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntent(server));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, server.description);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		sendBroadcast(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item ids 1 to 9 here must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_server_menu_item)
			.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.gateways_menu_item);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.import_rdp_file_menu_item);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.import_server_list_menu_item);
		menu.add(Menu.NONE, 5, Menu.NONE, R.string.backup_menu_item)
			.setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.restore_menu_item);
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.settings_menu_item)
			.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 8, Menu.NONE, R.string.help_action)
			.setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 9, Menu.NONE, R.string.about_action)
			.setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Only a backup can be restored.
		menu.findItem(6).setEnabled(App.getInstance(this).backup.hasBackup());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case 1:
			// A null server with false opens the editor for a new server; the context menu passes
			// a server instead, and passes true to clone it.
			runWithMasterKey(new ServerEditAction(null, false));
			break;
		case 2:
			startActivity(new Intent(this, GatewaysActivity.class));
			break;
		case 3:
			importFile(1);
			break;
		case 4:
			importFile(2);
			break;
		case 5:
			// An existing backup is replaced only after the dialog 101 confirmation.
			if (App.getInstance(this).backup.hasBackup())
				showDialog(101);
			else
				startBackup();
			break;
		case 6:
			// A restore always asks first through dialog 102.
			showDialog(102);
			break;
		case 7:
			startActivity(new Intent(this, ApplicationSettingsActivity.class));
			break;
		case 8:
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(this, HelpActivity.class.getName());
				startActivity(intent);
			}
			break;
		case 9:
			RdpUtils.showAboutDialog(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		// These ids are separate from the options menu and go to onContextItemSelected.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		ServerInfo server = (ServerInfo) getListView().getItemAtPosition(menuInfo.position);
		menu.setHeaderTitle(R.string.server_context_menu_title);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.connect_server_action);
		// A Simple Connect server found online is saved by editing it.
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.edit_server_action);
		// Clone, delete and shortcut are offered only for saved servers, so unsaved peers get just
		// connect and edit.
		if (server.isSaved()) {
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.clone_server_action);
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.delete_server_action);
			menu.add(Menu.NONE, 5, Menu.NONE, R.string.create_shortcut_action);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ServerInfo server = (ServerInfo) getListView().getItemAtPosition(menuInfo.position);
		switch (item.getItemId()) {
		case 1:
			// Same path as tapping the item, including the master password check.
			onServerClicked(server);
			break;
		case 2:
			runWithMasterKey(new ServerEditAction(server, false));
			break;
		case 3:
			runWithMasterKey(new ServerEditAction(server, true));
			break;
		case 4:
			// Kept in the retained state so the pending deletion survives a rotation while the
			// dialog is open.
			this.tasks.selected = server;
			showDialog(100);
			break;
		case 5:
			createShortcut(server);
			break;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id) {
		// Ids 1 and 2 come from the base class.
		case 100:
			// The server waiting for this confirmation is held in tasks.selected.
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.delete_server_dialog_title)
				.setMessage(R.string.delete_server_dialog_message)
				.setPositiveButton(android.R.string.ok, new ServersConfirmListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
			break;
		case 101:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.backup_overwrite_dialog_title)
				.setMessage(R.string.backup_overwrite_dialog_message)
				.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
			break;
		case 102:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.restore_dialog_title)
				.setMessage(R.string.restore_dialog_message)
				.setPositiveButton(android.R.string.ok, new StartTaskClickListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
			break;
		case 103:
			// The message is set in onPrepareDialog; a dialog made without one cannot take one later.
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.error_dialog_title)
				.setMessage("")
				.setPositiveButton(android.R.string.ok, null)
				.create();
			break;
		case 104:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.simple_connect_error_dialog_title)
				.setMessage("")
				.setPositiveButton(android.R.string.ok, new OpenEzConnectSettingsListener2(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case 103:
		case 104:
			((AlertDialog) dialog).setMessage(this.pendingMessage);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
}
