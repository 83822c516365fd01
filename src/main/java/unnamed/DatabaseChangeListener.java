package unnamed;

/**
 * Told by DatabaseSession after every committed change, so the data can be backed up.
 */
public interface DatabaseChangeListener
{
	void onDatabaseChanged();
}
