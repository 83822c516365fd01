/*
 * Backs up and restores the app's database and shared-preference files as a single zip archive in
 * a folder on external storage. backupAppData writes a version manifest entry first, then the
 * database file, then every regular file in the preferences folder. Each entry is tagged with a
 * one-byte type in its extra field. restoreAppData checks for a supported manifest, then copies
 * type-2 entries to the database path and type-3 entries to the preferences folder. It then drops
 * the peer-to-peer server link and turns EzConnect off. Backup and restore serialize on one static
 * lock, and access to the database file also holds DatabaseHelper.EMPTY_ARRAY.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExternalStorageBackup {

	/**
	 * Static, so backup and restore exclude each other across all instances, not just within one
	 * object.
	 */
	private static final Object[] backupLock = new Object[0];

	private final Context context;
	private final File prefsDir;
	private final File storageDir;

	public ExternalStorageBackup(Context context) {
		this.context = context;
		// Resolves to the shared_prefs folder that sits beside the app's files directory.
		prefsDir = new File(this.context.getFilesDir(), "/../shared_prefs/");
		Log.i("FenretoRDPClient", "ExternalStorageBackupAgent, shared preferences path=" + prefsDir.getPath());
		// Archive folder on external storage; the backup lives here under the fixed name
		// appdatabackup.
		storageDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/fenreto/rdpclient/");
		Log.i("FenretoRDPClient", "ExternalStorageBackupAgent, extermal storage dir=" + storageDir.getPath());
	}

	/**
	 * Only checks that the archive file exists; it does not open or validate it.
	 */
	public final boolean hasBackup() {
		File backupFile = new File(storageDir, "appdatabackup");
		return backupFile.exists();
	}
	
	public final void backupAppData() throws IOException {
		Log.i("FenretoRDPClient", "Entering ExternalStorageBackupAgent.backupAppData()");
		synchronized (backupLock) {
			// Writing needs fully mounted storage, so read-only media is rejected here, unlike in
			// restore.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				throw new IOException(context.getString(R.string.external_storage_not_available_error_message));
			}
			storageDir.mkdirs();
			File backupFile = new File(storageDir, "appdatabackup");
			// An older archive is removed so the new one is written from scratch.
			if (backupFile.exists()) {
				backupFile.delete();
			}
			ZipOutputStream zipOut = null;
			try {
				zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(backupFile)));
				ZipEntry manifest = new ZipEntry("manifest");
				// entry type 1: manifest
				manifest.setExtra(new byte[]{1});
				zipOut.putNextEntry(manifest);
				try {
					JSONObject manifstJson = new JSONObject();
					// Restore rejects any manifest version above 1, so this number bounds which
					// archives can be read back.
					manifstJson.put("version", 1);
					zipOut.write(manifstJson.toString().getBytes("UTF-8"));
				}
				catch (JSONException e) {
					throw new IOException(RdpUtils.getStackTraceString(e));
				}
				finally {
					zipOut.closeEntry();
				}
				
				File dbFile = context.getDatabasePath("main");
				// The database is copied under the DatabaseHelper.EMPTY_ARRAY lock, which restore
				// and gateway deletion also hold around database access.
				synchronized (DatabaseHelper.EMPTY_ARRAY) {
					// entry type 2: database
					zipBackupItem(zipOut, (byte) 2, dbFile);
				}
                
                // Each regular file in the preferences folder becomes its own entry; subfolders
                // are skipped.
                for (String prefsEntry : prefsDir.list()) {
        			File prefsFile = new File(prefsDir, prefsEntry);
                	if (prefsFile.isFile()) {
                		// entry type 3: shared preferences
                		zipBackupItem(zipOut, (byte) 3, prefsFile);
                	}
                }
			}
			finally {
				if (zipOut != null) {
					zipOut.close();
				}
			}
		}
	}

	/**
	 * Writes one file as a zip entry named only by the file's bare name, so the archive keeps no
	 * folder structure.
	 */
	private static void zipBackupItem(ZipOutputStream zipOut, byte entryType, File file) throws IOException {
		ZipEntry zipFile = new ZipEntry(file.getName());
		Log.i("FenretoRDPClient", "ExternalStorageBackupAgent.zipBackupItem(): processing file "+file.getPath());
		// This single extra byte is the type tag that restore switches on.
		zipFile.setExtra(new byte[]{entryType});
		// Keeps the file's modification time so restore can set it back.
		zipFile.setTime(file.lastModified());
		zipOut.putNextEntry(zipFile);
		FileInputStream fileIn = new FileInputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read reports the end of the file.
			while ((len = fileIn.read(buf)) > 0) {
				zipOut.write(buf, 0, len);
			}
		}
		finally {
			fileIn.close();
		}
		zipOut.closeEntry();
	};

	public final void restoreAppData() throws IOException {
		Log.i("FenretoRDPClient", "Entering ExternalStorageBackupAgent.restoreAppData()");
		synchronized (backupLock) {
			String state = Environment.getExternalStorageState();
			// Reading also works when the storage is mounted read-only.
			if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				throw new IOException(context.getString(R.string.external_storage_not_available_error_message));
			}
			File backupFile = new File(storageDir, "appdatabackup");
			if (!backupFile.exists()) {
				throw new IOException(context.getString(R.string.no_previous_backup_founf_error_message_fmt, backupFile.getPath()));
			}
			ZipFile zipFile = new ZipFile(backupFile);
			{
				boolean manifestOk = false;
				// First pass: find the first entry tagged 1 and check its version before any file
				// is overwritten.
				for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
					ZipEntry zipEntry = entries.nextElement();
					byte[] extra = zipEntry.getExtra();
					if (extra[0] != 1) {
						continue;
					}
					InputStream zipStream = zipFile.getInputStream(zipEntry);
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(zipStream));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line + "\n");
						}
						br.close();
						String json = sb.toString();
						JSONObject manifstJson;
						try {
							manifstJson = new JSONObject(json);
							int version = manifstJson.getInt("version");
							// For example, a manifest of {"version":1} passes, while {"version":2}
							// throws, so newer archives never reach the copy pass.
							if (version > 1) {
								throw new IOException(context.getString(R.string.wrong_version_backup_flile_error_message_fmt,
										version));
							}
						}
						catch (JSONException e) {
							throw new IOException(RdpUtils.getStackTraceString(e));
						}
						manifestOk = true;
						break;
					} finally {
						zipStream.close();
					}
				}
				// An archive without a type-1 entry is refused.
				if (!manifestOk) {
					throw new IOException(context.getString(R.string.backup_data_has_no_manifest_error_message));
				}
			}
			// Second pass: copy the data entries. Type-1 and unknown tags match no case and are
			// skipped.
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry zipEntry = entries.nextElement();
				Log.i("FenretoRDPClient", "ExternalStorageBackupAgent.backupAppData(): processing backup data entry " + zipEntry.getName()
						+ "with type=" + zipEntry.getExtra()[0]);
				switch (zipEntry.getExtra()[0]) {
				case 2:
					InputStream zipStream = zipFile.getInputStream(zipEntry);
					try {
						// only the bare file name is used so entries cannot point outside the target folder
						File destFile = context.getDatabasePath(new File(zipEntry.getName()).getName());
						synchronized (DatabaseHelper.EMPTY_ARRAY) {
							RdpUtils.copyStreamToFile(zipStream, destFile);
							destFile.setLastModified(zipEntry.getTime());
						}
					}
					finally {
						zipStream.close();
					}
					break;
				case 3:
					InputStream zipStream2 = zipFile.getInputStream(zipEntry);
					try {
						File destFile = new File(prefsDir, new File(zipEntry.getName()).getName());
						RdpUtils.copyStreamToFile(zipStream2, destFile);
						// Sets back the time that zipBackupItem stored in the entry.
						destFile.setLastModified(zipEntry.getTime());
					}
					finally {
						zipStream2.close();
					}
					break;
				}
			}
			// Called once, after every entry is copied, while the backup lock is still held.
			new DatabaseHelperCallback(context).onDatabaseChanged();
		}
		// This part runs outside the backup lock: any existing peer-to-peer provider is
		// disconnected and EzConnect is switched off.
		App app = App.getInstance(context);
		P2pProvider p2pProvider = app.getP2pProvider(false);
		if (p2pProvider != null) {
			p2pProvider.disconnectFromServer();
		}
		if (app.isEzConnectEnabled()) {
			app.setEzConnectEnabled(false);
		}
	}
	
}
