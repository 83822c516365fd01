/*
 * Abstract base for a saved connection profile: public fields hold the session settings, and its
 * methods move them to and from the SQLite table servers. Reading goes through createFromCursor,
 * which picks the concrete subclass from the row's type column and reads columns by position in
 * COLUMN_NAMES order. Writing goes through save, which uses toContentValues. It inserts and adopts
 * the new row id when id is -1, and otherwise updates the existing row. Subclasses supply copying,
 * ordering, view creation and connecting.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenreto.android.rdpclient.trial.DirectServer;
import com.fenreto.android.rdpclient.trial.EzConnectServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import junit.framework.Assert;

public abstract class ServerInfo implements Serializable
{
	/**
	 * Query projection that createFromCursor reads by index. Inserting or reordering an entry
	 * shifts every later index it uses, including the type at 35 and the trailing pair at 36 and
	 * 37.
	 */
	private static String[] COLUMN_NAMES =
	{
		"_id",
		"description",
		"host",
		"port",
		"userName",
		"password",
		"domain",
		"colorDepth",
		"soundOption",
		"connectToConsole",
		"networkSpeedOption",
		"enableCompression",
		"disableCursorShadow",
		"disableCursorBlinking",
		"fullWindowDrag",
		"disableMenuAnimations",
		"disableTheming",
		"disableWallpaper",
		"enableDiskRedirection",
		"enableClipboardRedirection",
		"securityLayerOption",
		"screenWidth",
		"screenHeight",
		"gateway_id",
		"useServerCredentialsForGateway",
		"alternateShell",
		"workingDir",
		"inputLocale",
		"switchLeftRightMouseButtons",
		"disableFontSmoothing",
		"useRail",
		"railApplicationName",
		"railWorkingDir",
		"railArguments",
		"enableMicrophoneRedirection",
		"type",
		"ezConnectServerId",
		"ezConnectServerName"
	};

	/**
	 * Row id in servers, or -1 while unsaved. It is set by the full constructor or by save after
	 * an insert, and isSaved, save and delete all build on it.
	 */
	private long id = -1;

	/**
	 * Defaults for the no-argument constructor; strings start empty, not null.
	 */
	public String description = "";
	public String userName = "";
	public String password = "";
	public String domain = "";

	public int screenWidth = 1280;
	public int screenHeight = 1024;
	public int colorDepth = 200;
	public int soundOption = 2;
	public boolean connectToConsole = false;
	/**
	 * These defaults, with the flags below and disableFontSmoothing, equal what
	 * SecurityOptionListener sets for key 0: compression on and every disable flag set.
	 */
	public int networkSpeedOption = 0;
	public boolean enableCompression = true;
	public boolean disableCursorShadow = true;
	public boolean disableCursorBlinking = true;
	public boolean disableFullWindowDrag = true;
	public boolean disableMenuAnimations = true;
	public boolean disableTheming = true;
	public boolean disableWallpaper = true;
	public boolean disableFontSmoothing = true;
	public boolean enableDiskRedirection = true;
	public boolean enableClipboardRedirection = true;
	public boolean enableMicrophoneRedirection = true;
	public int securityLayerOption = 0;

	public String alternateShell = "";
	public String workingDir = "";
	public int inputLocale = 1033;
	public boolean switchLeftRightMouseButtons = false;

	public boolean useRail = false;
	public String railApplicationName = "";
	public String railWorkingDir = "";
	public String railArguments = "";

	/**
	 * Delegates to the abstract copy instead of Object.clone, so no CloneNotSupportedException
	 * arises and each subclass decides how deep the copy goes.
	 */
	@Override
	public Object clone()
	{
		return copy();
	}

	public ServerInfo()
	{
	}

	/**
	 * Sets every shared field from a loaded row. Only alternateShell and workingDir are replaced
	 * by empty strings when null, so the other string fields can stay null.
	 */
	public ServerInfo(
		long id,
		String description,
		String userName,
		String password,
		String domain,
		int colorDepth,
		int soundOption,
		boolean connectToConsole,
		int networkSpeedOption,
		boolean enableCompression,
		boolean disableCursorShadow,
		boolean disableCursorBlinking,
		boolean disableFullWindowDrag,
		boolean disableMenuAnimations,
		boolean disableTheming,
		boolean disableWallpaper,
		boolean enableDiskRedirection,
		boolean enableClipboardRedirection,
		int securityLayerOption,
		int screenWidth,
		int screenHeight,
		String alternateShell,
		String workingDir,
		int inputLocale,
		boolean switchLeftRightMouseButtons,
		boolean disableFontSmoothing,
		boolean useRail,
		String railApplicationName,
		String railWorkingDir,
		String railArguments,
		boolean enableMicrophoneRedirection)
	{
		this.id = id;
		this.description = description;
		this.userName = userName;
		this.password = password;
		this.domain = domain;
		this.colorDepth = colorDepth;
		this.soundOption = soundOption;
		this.connectToConsole = connectToConsole;
		this.networkSpeedOption = networkSpeedOption;
		this.enableCompression = enableCompression;
		this.disableCursorShadow = disableCursorShadow;
		this.disableCursorBlinking = disableCursorBlinking;
		this.disableFullWindowDrag = disableFullWindowDrag;
		this.disableMenuAnimations = disableMenuAnimations;
		this.disableTheming = disableTheming;
		this.disableWallpaper = disableWallpaper;
		this.enableDiskRedirection = enableDiskRedirection;
		this.enableClipboardRedirection = enableClipboardRedirection;
		this.enableMicrophoneRedirection = enableMicrophoneRedirection;
		this.securityLayerOption = securityLayerOption;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.alternateShell = (null != alternateShell) ? alternateShell : "";
		this.workingDir = (null != workingDir) ? workingDir : "";
		this.inputLocale = inputLocale;
		this.switchLeftRightMouseButtons = switchLeftRightMouseButtons;
		this.disableFontSmoothing = disableFontSmoothing;
		this.useRail = useRail;
		this.railApplicationName = railApplicationName;
		this.railWorkingDir = railWorkingDir;
		this.railArguments = railArguments;
	}
	
	/**
	 * Builds one object from the cursor's current row, which must come from a COLUMN_NAMES query;
	 * it does not move the cursor.
	 */
	private static ServerInfo createFromCursor(Cursor cursor)
	{
		ServerInfo result;
		
		// column 35 holds the server type
		switch (cursor.getInt(35))
		{
			// Type 0 passes columns 0 to 34 in order, including host, port and the gateway pair at
			// 23 and 24.
			case 0:
			{
				result =
					new DirectServer(
					cursor.getLong(0),
					cursor.getString(1),
					cursor.getString(2),
					cursor.getInt(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getInt(7),
					cursor.getInt(8),
					cursor.getInt(9) != 0,
					cursor.getInt(10),
					cursor.getInt(11) != 0,
					cursor.getInt(12) != 0,
					cursor.getInt(13) != 0,
					cursor.getInt(14) != 0,
					cursor.getInt(15) != 0,
					cursor.getInt(16) != 0,
					cursor.getInt(17) != 0,
					cursor.getInt(18) != 0,
					cursor.getInt(19) != 0,
					cursor.getInt(20),
					cursor.getInt(21),
					cursor.getInt(22),
					cursor.getLong(23),
					cursor.getInt(24) != 0,
					cursor.getString(25),
					cursor.getString(26),
					cursor.getInt(27),
					cursor.getInt(28) != 0,
					cursor.getInt(29) != 0,
					cursor.getInt(30) != 0,
					cursor.getString(31),
					cursor.getString(32),
					cursor.getString(33),
					cursor.getInt(34) != 0);
				}break;
			// Type 1 skips host and port (2, 3) and the gateway pair (23, 24), and appends the
			// ezConnect id and name from 36 and 37.
			case 1:
			{
				result =
					new EzConnectServer(
					cursor.getLong(0),
					cursor.getString(1),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getInt(7),
					cursor.getInt(8),
					cursor.getInt(9) != 0,
					cursor.getInt(10),
					cursor.getInt(11) != 0,
					cursor.getInt(12) != 0,
					cursor.getInt(13) != 0,
					cursor.getInt(14) != 0,
					cursor.getInt(15) != 0,
					cursor.getInt(16) != 0,
					cursor.getInt(17) != 0,
					cursor.getInt(18) != 0,
					cursor.getInt(19) != 0,
					cursor.getInt(20),
					cursor.getInt(21),
					cursor.getInt(22),
					cursor.getString(25),
					cursor.getString(26),
					cursor.getInt(27),
					cursor.getInt(28) != 0,
					cursor.getInt(29) != 0,
					cursor.getInt(30) != 0,
					cursor.getString(31),
					cursor.getString(32),
					cursor.getString(33),
					cursor.getInt(34) != 0,
					cursor.getString(36),
					cursor.getString(37));
				}break;
			// Any other stored type throws, and loadAll does not catch it.
			default:
			{
				throw new RuntimeException();
			}
		}

		return result;
	}

	/**
	 * Returns every row in query order, unsorted. When ezConnectServerDictionary is non-null it is
	 * also filled, so the caller's map is changed in place.
	 */
	public static ArrayList loadAll(SQLiteDatabase database, Map ezConnectServerDictionary)
	{
		ArrayList result = null;

		try
		{
			Cursor cursor = database.query("servers", COLUMN_NAMES, null, null, null, null, null);
			int count = cursor.getCount();
			result = new ArrayList();
			
			if (count > 0)
			{
				cursor.moveToFirst();

				// Steps by the count taken up front rather than checking moveToNext's result; an
				// empty table gives an empty list, not null.
				for (int i = 0; i < count; ++i)
				{
					ServerInfo serverInfo = createFromCursor(cursor);
					result.add(serverInfo);
					
					// Groups EzConnectServer rows by ezConnectServerId and creates a list the
					// first time an id is seen. Two rows sharing one id end up in a single
					// two-element list, in cursor order, appended to any list the map already
					// held.
					if ((null != ezConnectServerDictionary) &&
						(serverInfo instanceof EzConnectServer))
					{
						EzConnectServer ezConnectServerInfo = (EzConnectServer)serverInfo;
						ArrayList ezConnectServerList = (ArrayList)ezConnectServerDictionary.get(ezConnectServerInfo.ezConnectServerId);
						
						if (null == ezConnectServerList)
						{
							ezConnectServerList = new ArrayList();
							ezConnectServerDictionary.put(ezConnectServerInfo.ezConnectServerId, ezConnectServerList);
						}
						
						ezConnectServerList.add(ezConnectServerInfo);
					}
					
					cursor.moveToNext();
				}
			}
			
			cursor.close();
		}
		catch (SQLException exception)
		{
			// An SQLException before the list is created returns null; one raised inside the loop
			// returns the rows added so far.
			Log.e("FenretoRDPClient", exception.toString());
		}

		return result;
	}

	/**
	 * Returns null when no row matches and throws when more than one does. Unlike loadAll, it lets
	 * an SQLException propagate to the caller.
	 */
	public static ServerInfo loadById(SQLiteDatabase database, long id)
	{
		ServerInfo result = null;
		Cursor cursor = database.query("servers", COLUMN_NAMES, "_id=" + id, null, null, null, null);
		int count = cursor.getCount();

		if (count > 0)
		{
			if (count > 1)
			{
				throw new RuntimeException();
			}

			cursor.moveToFirst();
			result = createFromCursor(cursor);
		}

		cursor.close();

		return result;
	}

	public final long getId()
	{
		return id;
	}

	public final boolean isSaved()
	{
		return -1 != id;
	}

	/**
	 * Inserts when unsaved and keeps the returned row id; otherwise updates the row matching id.
	 * Both paths write whatever toContentValues returns, and a subclass can override that to add
	 * its own columns.
	 */
	public final void save(DatabaseSession databaseSession)
	{
		if (-1 == id)
		{
			id = databaseSession.insert("servers", toContentValues());

			// On failure only a log entry is written; id stays -1, so the next save tries another
			// insert.
			if (-1 == id)
			{
				Log.e("FenretoRDPClient", "Failed to insert server info into the database.");
			}
		}
		else
		{
			databaseSession.update("servers", toContentValues(), "_id=" + id);
		}
	}

	// Deletes this server's row and asserts that exactly one row was removed.
	public final void delete(DatabaseSession databaseSession)
	{
		// The id is not reset afterward, so isSaved still reports true for a deleted row.
		Assert.assertTrue(1 == databaseSession.delete("servers", "_id=" + id));
	}

	/**
	 * Holds the shared columns only: _id, host, port, the gateway pair, type and the ezConnect
	 * pair are not written here. Booleans are stored as 1 or 0 and read back as true for any
	 * non-zero value.
	 */
	public ContentValues toContentValues()
	{
		ContentValues result = new ContentValues();

		result.put("description", description);
		result.put("userName", userName);
		result.put("password", password);
		result.put("domain", domain);
		result.put("colorDepth", colorDepth);
		result.put("soundOption", soundOption);
		result.put("connectToConsole", connectToConsole ? 1 : 0);
		result.put("networkSpeedOption", networkSpeedOption);
		result.put("enableCompression", enableCompression ? 1 : 0);
		result.put("disableCursorShadow", disableCursorShadow ? 1 : 0);
		result.put("disableCursorBlinking", disableCursorBlinking ? 1 : 0);
		// Column fullWindowDrag stores the value of disableFullWindowDrag, not its negation.
		result.put("fullWindowDrag", disableFullWindowDrag ? 1 : 0);
		result.put("disableMenuAnimations", disableMenuAnimations ? 1 : 0);
		result.put("disableTheming", disableTheming ? 1 : 0);
		result.put("disableWallpaper", disableWallpaper ? 1 : 0);
		result.put("enableDiskRedirection", enableDiskRedirection ? 1 : 0);
		result.put("enableClipboardRedirection", enableClipboardRedirection ? 1 : 0);
		result.put("securityLayerOption", securityLayerOption);
		result.put("screenWidth", screenWidth);
		result.put("screenHeight", screenHeight);
		result.put("alternateShell", alternateShell);
		result.put("workingDir", workingDir);
		result.put("inputLocale", inputLocale);
		result.put("switchLeftRightMouseButtons", switchLeftRightMouseButtons ? 1 : 0);
		result.put("disableFontSmoothing", disableFontSmoothing ? 1 : 0);
		result.put("useRail", useRail ? 1 : 0);
		result.put("railApplicationName", railApplicationName);
		result.put("railWorkingDir", railWorkingDir);
		result.put("railArguments", railArguments);
		result.put("enableMicrophoneRedirection", enableMicrophoneRedirection ? 1 : 0);

		return result;
	}

	/**
	 * Subclass hooks: copy backs clone, and compareWith backs ServerComparator.
	 */
	public abstract void connect(Activity base, SQLiteDatabase database);
	public abstract String getTypeName();
	public abstract View createView(Activity base, View view, ViewGroup viewGroup);
	public abstract ServerInfo copy();
	public abstract int compareWith(ServerInfo serverInfo);
	public abstract void connectWithOption(Activity base, boolean enableSoudOption);
}
