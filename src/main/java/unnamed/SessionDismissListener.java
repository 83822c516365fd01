/*
 * A click on any button of its dialog shows the session screen's Tsg credentials dialog through a
 * static helper.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionDismissListener
  implements DialogInterface.OnClickListener
{
  private SessionActivity activity;

  public SessionDismissListener(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    SessionActivity.showTsgCredentialsDialog(this.activity);
  }
}
