/*
 * Closes the main screen, by calling finish on its activity, when the dialog this listener is
 * attached to is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class CancelFinishListener
  implements DialogInterface.OnCancelListener
{
  private MainActivity activity;

  public CancelFinishListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
