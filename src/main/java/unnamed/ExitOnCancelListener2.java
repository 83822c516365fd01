/*
 * Calls finish on the main activity when the dialog this listener is attached to is cancelled,
 * closing that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class ExitOnCancelListener2
  implements DialogInterface.OnCancelListener
{
  private MainActivity activity;

  public ExitOnCancelListener2(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
