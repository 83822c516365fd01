package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ServersActivity;

/**
 * Dialog button handler that verifies and stores the server being edited, then refreshes the
 * server list.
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
    // verifying or storing throws.
    synchronized (DatabaseHelper.EMPTY_ARRAY)
    {
      DatabaseSession session = ServersActivity.getDatabaseHelper(this.activity).getSession();
      try
      {
        this.activity.editor.server.verifyUpdate(session);
        ServersActivity.storeServer(this.activity, this.activity.editor.server);
      }
      finally
      {
        session.database.close();
      }
    }
    ServersActivity.refreshServers(this.activity);
  }
}
