/*
 * When its dialog is clicked, checks the trimmed text of its field against the app's master
 * password. A security or I/O error during the check counts as a mismatch.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.MainActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class PasswordEntryListener
  implements DialogInterface.OnClickListener
{
  private MainActivity activity;
  private EditText text;

  public PasswordEntryListener(MainActivity activity, EditText text)
  {
    this.activity = activity;
    this.text = text;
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
      valid = App.getInstance(this.activity).checkMasterPassword(this.text.getText().toString().trim());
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
    // A mismatch shows dialog 2, and a match launches the main screen's shortcut.
    if (!valid)
      this.activity.showDialog(2);
    else
      MainActivity.launchShortcut(this.activity);
    // The field is cleared in both cases, so the typed password is not left in it.
    this.text.setText("");
  }
}
