/*
 * Cancelling its dialog does not close the session screen. Instead, it shows that screen's Tsg
 * credentials dialog through a static helper.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCancelExitListener
  implements DialogInterface.OnCancelListener
{
  private SessionActivity activity;

  public SessionCancelExitListener(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    SessionActivity.showTsgCredentialsDialog(this.activity);
  }
}
