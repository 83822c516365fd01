/*
 * Backs up and restores the app's shared-preference files and its main database through the
 * Android backup framework. onCreate registers helpers for four preference files, plus a file
 * helper for a scratch copy of the database. onBackup does nothing unless cloud backup is enabled
 * in the default preferences. Otherwise it copies the live database to the scratch file, calls
 * DatabaseHelper.initializeMasterPassword with the copy's name, lets the helpers write, and
 * deletes the copy. onRestore runs the helpers and then copies the restored scratch file over the
 * database. Both methods hold backupLock, so they never overlap.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import unnamed.DatabaseHelper;
import unnamed.RdpUtils;

public class CloudBackupAgent extends BackupAgentHelper {

	/**
	 * A zero-length array used only as a monitor; it is static, so one lock is shared by all agent
	 * instances.
	 */
	private final static Object[] backupLock = new Object[0];
	
	@Override
	public void onCreate() {
		Log.i("FenretoRDPClient", "CloudBackupAgent.onCreate()");
		// Package name plus "_preferences" is the file that getDefaultSharedPreferences reads, so
		// the default preferences are backed up.
		final String preferenceKey = getPackageName() + "_preferences";
		
		SharedPreferencesBackupHelper preferencesHelper = new SharedPreferencesBackupHelper(this,
				preferenceKey);
		addHelper(preferenceKey, preferencesHelper);

		preferencesHelper = new SharedPreferencesBackupHelper(this,
				"com.fenreto.androidrdpclient.preferences.application");
		addHelper("com.fenreto.androidrdpclient.preferences.application", preferencesHelper);

		preferencesHelper = new SharedPreferencesBackupHelper(this,
				SessionActivity.class.getSimpleName());
		addHelper(SessionActivity.class.getSimpleName(), preferencesHelper);

		preferencesHelper = new SharedPreferencesBackupHelper(this,
				"com.android.vending.licensing.ServerManagedPolicy");
		addHelper("com.android.vending.licensing.ServerManagedPolicy", preferencesHelper);

		FileBackupHelper fileHelper = new FileBackupHelper(this,
				"../databases/tmp_copy_main");
		addHelper("tmp_copy_main", fileHelper);
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState,
			BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		Log.i("FenretoRDPClient", "CloudBackupAgent.onBackup()");
		synchronized (backupLock) {

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean sent = sharedPreferences.getBoolean(
					"pref_backup_to_cloud_key", false);
			// Returning before super.onBackup means no data and no new state are written on this
			// pass.
			if (sent == false) {
				Log.i("FenretoRDPClient", "CloudBackupAgent.onBackup(), cloud backup is disabled");
				return;
			}
			
			
			final File databaseCopy = getDatabasePath("tmp_copy_main");
			try {
				final File database = getDatabasePath("main");
				//copy database to scratch area and back up from it rather than the database itself
				databaseCopy.delete();
				databaseCopy.createNewFile();
				databaseCopy.deleteOnExit();
	
				// The copy is made while holding the DatabaseHelper.EMPTY_ARRAY monitor, the same
				// one onRestore takes while it overwrites the database.
				synchronized (DatabaseHelper.EMPTY_ARRAY) {
					RdpUtils.copyFile(database, databaseCopy);
				}
				
				// Runs on the copy, passed by file name, after the monitor is released and before
				// the helpers read the file.
				DatabaseHelper.initializeMasterPassword(this, databaseCopy.getName());
				super.onBackup(oldState, data, newState);
			} finally {
				// Deletes the scratch copy whether the backup succeeded or threw.
				databaseCopy.delete();
			}
		}
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		Log.i("FenretoRDPClient", "CloudBackupAgent.onRestore()");
		synchronized (backupLock) {
			File restoredDatabaseCopy = null;
			try {
			    // The helpers run first; the file helper writes the restored database into the
			    // scratch path checked next.
			    super.onRestore(data, appVersionCode, newState);
			    restoredDatabaseCopy = getDatabasePath("tmp_copy_main");
			    if (!restoredDatabaseCopy.exists()) { 
			        // When no scratch copy was restored, an IOException leaves the live database
			        // untouched.
			        throw new IOException("The database was not restored to a temporally location at " + restoredDatabaseCopy.getPath());
			    }
			    restoredDatabaseCopy.deleteOnExit();
			    
			    final File database = getDatabasePath("main");
			    synchronized (DatabaseHelper.EMPTY_ARRAY) {
			        // The old database is deleted and recreated empty before the copy, under the
			        // same monitor that onBackup uses.
			        database.delete();
			        database.createNewFile();
			        RdpUtils.copyFile(restoredDatabaseCopy, database);
			    }
			} finally {
			    if (restoredDatabaseCopy != null) {
			        restoredDatabaseCopy.delete();
			    }
			}
		}
	}

}
