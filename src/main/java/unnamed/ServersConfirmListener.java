package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ServersActivity;

/**
 * Dialog button handler that deletes the server picked for deletion, lets the screen clean up
 * after it, then refreshes the server list.
 */
public final class ServersConfirmListener
  implements DialogInterface.OnClickListener
{
  private ServersActivity activity;

  public ServersConfirmListener(ServersActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The database work runs under the shared lock, and the session's database is closed even if
    // deleting throws.
    synchronized (DatabaseHelper.EMPTY_ARRAY)
    {
      DatabaseSession session = ServersActivity.getDatabaseHelper(this.activity).getSession();
      try
      {
        this.activity.tasks.selected.delete(session);
        ServersActivity.storeServer(this.activity, this.activity.tasks.selected);
      }
      finally
      {
        session.database.close();
      }
    }
    ServersActivity.refreshServers(this.activity);
  }
}
