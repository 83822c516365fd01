package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the dialog does nothing more; the screen behind it stays open.
 */
public final class NoOpCancelListener
  implements DialogInterface.OnCancelListener
{
  @Override
  public final void onCancel(DialogInterface dialog)
  {
  }
}
