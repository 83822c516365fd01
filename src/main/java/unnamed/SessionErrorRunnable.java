/*
 * Shows a message in dialog 2 of the session screen, and skips this once the screen is finishing,
 * so no dialog opens on a closing activity.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionErrorRunnable
  implements Runnable
{
  private SessionActivity activity;
  private String message;

  public SessionErrorRunnable(SessionActivity activity, String message)
  {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final void run()
  {
    if (!this.activity.isFinishing())
    {
      SessionActivity.setDialogMessage(this.activity, this.message);
      this.activity.showDialog(2);
    }
  }
}
