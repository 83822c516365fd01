/*
 * Thin wrapper over the writable database that tells the helper's listener about changes. Writes
 * made outside a transaction notify at once. Inside a transaction they stay silent, and commit
 * sends a single notification; the caller must call commit inside a transaction it began and will
 * end itself.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseSession
{
	public final DatabaseHelper helper;
	public final SQLiteDatabase database;
	
	DatabaseSession(DatabaseHelper helper, SQLiteDatabase database)
	{
		this.helper = helper;
		this.database = database;
	}
	
	public final void commit()
	{
		database.setTransactionSuccessful();
		if (DatabaseHelper.getStore(helper) != null)
		{
			DatabaseHelper.getStore(helper).onDatabaseChanged();
		}
	}
	
	public final long insert(String table, ContentValues values)
	{
		long result = database.insert(table, null, values);
		// Checking inTransaction defers the notification to commit, so a batch of writes triggers
		// one call.
		if (DatabaseHelper.getStore(helper) != null &&
				!database.inTransaction())
		{
			DatabaseHelper.getStore(helper).onDatabaseChanged();
		}
		return result;
	}
	
	public final int update(String table, ContentValues values, String whereClause)
	{
		int result = database.update(table, values, whereClause, null);
		if (DatabaseHelper.getStore(helper) != null &&
				!database.inTransaction())
		{
			DatabaseHelper.getStore(helper).onDatabaseChanged();
		}
		return result;
	}
	
	public final int delete(String table, String whereClause)
	{
		int result = database.delete(table, whereClause, null);
		if (DatabaseHelper.getStore(helper) != null &&
				!database.inTransaction())
		{
			DatabaseHelper.getStore(helper).onDatabaseChanged();
		}
		return result;
	}
	
	/**
	 * Returns every row of the chosen columns; the caller must close the cursor.
	 */
	public final Cursor query(String table, String[] columns)
	{
		return database.query(table, columns, null, null, null, null, null);
	}
}
