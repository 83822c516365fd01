package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the password dialog does nothing, and the assistance screen stays open.
 */
final class NoOpCancelListener
  implements DialogInterface.OnCancelListener
{
  @Override
  public final void onCancel(DialogInterface dialog)
  {
  }
}
