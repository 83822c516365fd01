/*
 * Opens dialog 1 of the master password list screen when its dialog button is clicked, whichever
 * button it is.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.MasterPasswordListActivity;

public final class ShowPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  private MasterPasswordListActivity activity;

  public ShowPasswordDialogListener(MasterPasswordListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showDialog(1);
  }
}
