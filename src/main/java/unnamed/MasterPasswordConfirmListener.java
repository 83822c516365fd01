/*
 * When its dialog button is clicked, checks the trimmed text of the list screen's password field
 * against the app's master password. Any security or I/O failure during the check counts as a
 * wrong password.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.MasterPasswordListActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class MasterPasswordConfirmListener
  implements DialogInterface.OnClickListener
{
  private MasterPasswordListActivity activity;

  public MasterPasswordConfirmListener(MasterPasswordListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    boolean valid;
    try
    {
      // keeps the IOException handler below legal for the compiler
      if (false)
        throw (IOException) null;
      valid = App.getInstance(this.activity).checkMasterPassword(this.activity.passwordField.getText().toString().trim());
    }
    catch (GeneralSecurityException e)
    {
      e.printStackTrace();
      valid = false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      valid = false;
    }
    // A wrong password shows dialog 2. A right one runs the screen's pending action, passing it
    // the activity.
    if (!valid)
      this.activity.showDialog(2);
    else
      this.activity.pendingDialogRunnable.run(this.activity);
  }
}
