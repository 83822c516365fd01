/*
 * Cancelling the dialog this listener is attached to closes the activation screen, by calling
 * finish on the activity given to the constructor.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class ActivationCancelListener
  implements DialogInterface.OnCancelListener
{
  private ActivationActivity activity;

  public ActivationCancelListener(ActivationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
