package unnamed;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Asks for a cloud backup after a change to the database or to the backed up preferences
 * (see CloudBackupAgent).
 */
public final class DatabaseHelperCallback implements DatabaseChangeListener
{
	private final Context context;

	public DatabaseHelperCallback(Context context)
	{
		this.context = context;
	}

	@Override
	public final void onDatabaseChanged()
	{
		new BackupManager(context).dataChanged();
	}
}
