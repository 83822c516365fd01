/*
 * When its dialog is cancelled, cancels the main screen's connect task through a static helper and
 * then finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class MainCancelListener
  implements DialogInterface.OnCancelListener
{
  private MainActivity activity;

  public MainCancelListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    MainActivity.cancelConnectTask(this.activity);
    this.activity.finish();
  }
}
