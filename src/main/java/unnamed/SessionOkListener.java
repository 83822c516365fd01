/*
 * Finishes the session screen when its dialog button is clicked, whichever button was used.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionOkListener
  implements DialogInterface.OnClickListener
{
  private SessionActivity activity;

  public SessionOkListener(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
