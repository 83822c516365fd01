/*
 * Closes the main screen when any button of its dialog is clicked, since the which argument is
 * ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class ExitOnClickListener
  implements DialogInterface.OnClickListener
{
  private MainActivity activity;

  public ExitOnClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
