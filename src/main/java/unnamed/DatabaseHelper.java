/*
 * Owns the app's SQLite schema: it builds every table in one transaction on a fresh file, migrates
 * older schemas step by step up to version 33, and drops and rebuilds everything for versions it
 * does not know. Callers get a DatabaseSession over the writable database, which reaches the
 * optional change listener through getStore. initializeMasterPassword opens its own helper with no
 * listener and, when the master_password table is empty, blanks the stored passwords of servers,
 * gateways and ez_connect_parameters.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.Gateway;

import java.util.ArrayList;

public final class DatabaseHelper
	extends SQLiteOpenHelper
{
	public static final Object[] EMPTY_ARRAY = { };

	/**
	 * Receives change notifications from DatabaseSession; may be null, as initializeMasterPassword
	 * passes, and every use checks for that.
	 */
	private final DatabaseChangeListener store;
	
	/**
	 * Static accessor so DatabaseSession can reach the listener; returns null when none was given.
	 */
	public static DatabaseChangeListener getStore(DatabaseHelper helper)
	{
		return helper.store;
	}
	
	public DatabaseHelper(Context context, String dbName, DatabaseChangeListener store)
	{
		// Schema version 33: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
		// stored version is lower.
		super(context, dbName, null, 33);
		this.store = store;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// All tables are created in one transaction, so a failing statement leaves no half-built
		// schema; endTransaction without setTransactionSuccessful rolls back.
		db.beginTransaction();
		try
		{
			db.execSQL(
				"CREATE TABLE servers("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"description TEXT, host TEXT, port INTEGER, userName TEXT, password TEXT, "+
				"domain TEXT, "+
				"resolution INT, "+
				"colorDepth INT, "+
				"soundOption INT, "+
				"connectToConsole BOOL, "+
				"networkSpeedOption INT, "+
				"enableCompression BOOL, "+
				"disableCursorShadow BOOL, disableCursorBlinking BOOL, "+
				"fullWindowDrag BOOL, disableMenuAnimations BOOL, disableTheming BOOL, disableWallpaper BOOL, "+
				"enableDiskRedirection BOOL, "+
				"enableClipboardRedirection BOOL, "+
				"securityLayerOption INT, "+
				"screenWidth INT, "+
				"screenHeight INT, "+
				"gateway_id INT, "+
				"useServerCredentialsForGateway BOOL, "+
				"alternateShell TEXT, "+
				"workingDir TEXT, "+
				"inputLocale INT, "+
				"switchLeftRightMouseButtons BOOL, "+
				"disableFontSmoothing BOOL, "+
				"useRail BOOL, "+
				"railApplicationName TEXT, "+
				"railWorkingDir TEXT, "+
				"railArguments TEXT, "+
				"enableMicrophoneRedirection BOOL, "+
				"type INT, "+
				"ezConnectServerId TEXT, ezConnectServerName TEXT);");
			// The composite primary key makes a second row with the same scope, version,
			// company_name and product_id fail to insert.
			db.execSQL(
				"CREATE TABLE licenses("+
				"scope TEXT, version INT, company_name TEXT, product_id TEXT, "+
				"license_info BLOB, "+
				"PRIMARY KEY("+
					"scope, version, company_name, product_id"+
				")"+
				");");
			db.execSQL(
				"CREATE TABLE master_password("+
				"encrypted_password_verification_phrase TEXT"+
				");");
			db.execSQL(
				"CREATE TABLE ssl_certificates("+
				"data BLOB"+
				");");
			db.execSQL(
				"CREATE TABLE host_exceptions("+
				"data BLOB"+
				");");
			db.execSQL(
				"CREATE TABLE gateways("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"description TEXT, address TEXT, userName TEXT, password TEXT, domain TEXT"+
				");");
			db.execSQL(
				"CREATE TABLE ez_connect_parameters(username TEXT, password TEXT);");
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Fills the screenWidth and screenHeight columns from each server's old resolution code; it
	 * runs inside onUpgrade's transaction and needs those columns to exist already.
	 */
	private static void updateScreenSizes(SQLiteDatabase db)
	{
		Cursor cursor = db.query("servers", new String[] { "_id", "resolution" },
										null, null, null, null, null);
		int rowCount = cursor.getCount();
		if (rowCount > 0)
		{
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			// Walks exactly getCount rows, advancing with moveToNext at the end of each pass.
			for(int i = 0; i < rowCount; i++)
			{
				long rowid = cursor.getLong(0);
				
				int width, height;
				// Example: a row with resolution 500 gets 1024 by 768, and code 100 maps to 0 by
				// 0.
				switch(cursor.getInt(1))
				{
				case 100:
					width = 0; height = 0;
					break;
				case 200: /* 640 x 480 */
					width = 640; height = 480;
					break;
				case 300: /* 720 x 480 */
					width = 720; height = 480;
					break;
				case 400: /* 800 x 600 */
					width = 800; height = 600;
					break;
				case 500: /* 1024 x 768 */
					width = 1024; height = 768;
					break;
				case 600: /* 1280 x 1024 */
					width = 1280; height = 1024;
					break;
				case 620: /* 1440 x 900 */
					width = 1440; height = 900;
					break;
				case 630: /* 1400 x 1050 */
					width = 1400; height = 1050;
					break;
				case 660: /* 1680 x 1050 */
					width = 1680; height = 1050;
					break;
				case 700: /* 1600 x 1200 */
					width = 1600; height = 1200;
					break;
				case 800: /* 1920 x 1080 */
					width = 1920; height = 1080;
					break;
				// Any code not listed, such as 450, falls back to 1280 by 1024.
				default:
					width = 1280; height = 1024;
				}
				
				// One ContentValues is reused, so it is cleared before each row's pair is put.
				values.clear();
				values.put("screenWidth", width);
				values.put("screenHeight", height);
				
				// The row id is a long read from the cursor, so it is concatenated straight into
				// the where clause with no bind arguments.
				db.update("servers", values, "_id=" + rowid, null);
				
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i("RemoteDesktopClient", "DatabaseHelper.onUpgrade: oldVersion="+oldVersion+", newVersion="+newVersion);
		
		// The whole migration runs in one transaction; if any step throws, nothing from any step
		// is kept.
		db.beginTransaction();
		try
		{
			// Each step falls through to the next one up to the current version
			switch(oldVersion)
			{
			// Version 21 is the oldest schema with a migration path; anything older reaches
			// default.
			case 21:
				db.execSQL("ALTER TABLE servers ADD COLUMN enableDiskRedirection BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN enableClipboardRedirection BOOL DEFAULT 0;");
				
			case 22:
				db.execSQL("ALTER TABLE servers ADD COLUMN securityLayerOption INT DEFAULT 0;");
				db.execSQL("CREATE TABLE ssl_certificates(data BLOB);");
				db.execSQL("CREATE TABLE host_exceptions(data BLOB);");

			case 23:
				// The columns must be added before updateScreenSizes writes to them.
				db.execSQL("ALTER TABLE servers ADD COLUMN screenWidth BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN screenHeight BOOL DEFAULT 0;");
				updateScreenSizes(db);

			case 24:
				db.execSQL("ALTER TABLE servers ADD COLUMN gateway_id INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN useServerCredentialsForGateway BOOL DEFAULT 1;");
				db.execSQL(
						"CREATE TABLE gateways("+
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
						"description TEXT, address TEXT, userName TEXT, password TEXT, domain TEXT"+
						");");

			case 25:
				db.execSQL("ALTER TABLE servers ADD COLUMN alternateShell TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN workingDir TEXT DEFAULT '';");

			case 26:
				db.execSQL("ALTER TABLE servers ADD COLUMN inputLocale INT DEFAULT 1033;");

			case 27:
				db.execSQL("ALTER TABLE servers ADD COLUMN switchLeftRightMouseButtons BOOL DEFAULT 0;");

			case 28:
				db.execSQL("ALTER TABLE servers ADD COLUMN disableFontSmoothing BOOL DEFAULT 1;");

			case 29:
				db.execSQL("ALTER TABLE servers ADD COLUMN useRail BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN railApplicationName TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN railWorkingDir TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN railArguments TEXT DEFAULT '';");

			case 30:
				db.execSQL("ALTER TABLE servers ADD COLUMN enableMicrophoneRedirection BOOL DEFAULT 1;");

			case 31:
				db.execSQL("ALTER TABLE servers ADD COLUMN type INT DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN ezConnectServerId TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN ezConnectServerName TEXT DEFAULT '';");

			case 32:
				// Version 32 is the last step; break keeps control out of the drop-and-recreate
				// branch.
				db.execSQL("CREATE TABLE ez_connect_parameters(username TEXT, password TEXT);");
				break;

			// Example: oldVersion 20, or any value outside 21 to 32, drops all seven tables, so
			// stored servers, gateways and licenses are lost.
			default:
				// The old version is not recognized.
				// Recreate all the tables.
				Log.e("RemoteDesktopClient", "The old database version "+oldVersion+" is not recognized, dropping and recreating all the tables in the database ");
				
				db.execSQL("DROP TABLE IF EXISTS servers;");
				db.execSQL("DROP TABLE IF EXISTS licenses;");
				db.execSQL("DROP TABLE IF EXISTS master_password;");
				db.execSQL("DROP TABLE IF EXISTS ssl_certificates;");
				db.execSQL("DROP TABLE IF EXISTS host_exceptions;");
				db.execSQL("DROP TABLE IF EXISTS gateways;");
				db.execSQL("DROP TABLE IF EXISTS ez_connect_parameters;");
				
				// onCreate's own transaction nests inside this one, so the rebuild commits only if
				// the outer transaction succeeds.
				onCreate(db);
				break;
			}
			db.setTransactionSuccessful();
			
			Log.i("RemoteDesktopClient", "Database upgrade succeeded.");
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Synchronized, so only one thread at a time runs getWritableDatabase, which may first run
	 * onCreate or onUpgrade.
	 */
	public final synchronized DatabaseSession getSession()
	{
		return new DatabaseSession(this, super.getWritableDatabase());
	}
	
	public static void initializeMasterPassword(Context context, String dbName)
	{
		// No listener is passed, so saves made through this session send no change notifications.
		DatabaseHelper helper = new DatabaseHelper(context, dbName, null);
		DatabaseSession session = helper.getSession();
		Cursor cursor = null;
		try
		{
			cursor = session.query("master_password",
					new String[] { "encrypted_password_verification_phrase" });
			// Passwords are blanked only when master_password has no rows; with any row present,
			// nothing is changed.
			if (cursor.getCount() == 0)
			{
				/*
				 * Clear all the passwords in the servers table
				 */
				ArrayList<ServerInfo> servers = ServerInfo.loadAll(session.database, null);
				for(ServerInfo server : servers)
				{
					server.password = "";
					server.save(session);
				}
				
				/*
				 * Clear all the passwords in the gateways table
				 */
				ArrayList<Gateway> gateways =
					Gateway.loadAll(session.database);
				for(Gateway gateway : gateways)
				{
					gateway.password = "";
					gateway.save(session);
				}
				
				/*
				 * Clear the password of EZConnect parameters (if any)
				 */
				String[] usernameRef = new String[1];
				App.readEzConnectParameters(session.database, usernameRef, null);
				App.storeEzConnectParameters(session, usernameRef[0], "");
			}
		}
		finally
		{
			// cursor stays null if the query itself throws, hence the check before closing.
			if (cursor != null)
			{
				cursor.close();
			}
			
			// Closes the database opened by getSession even when clearing the passwords fails.
			session.database.close();
		}
	}
}
