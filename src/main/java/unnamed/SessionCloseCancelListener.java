/*
 * Closes the session screen when its dialog is cancelled instead of answered through one of its
 * buttons.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCloseCancelListener
  implements DialogInterface.OnCancelListener
{
  private SessionActivity activity;

  public SessionCloseCancelListener(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
