/*
 * OK handler of the remote assistance password dialog. It copies the entered text into the host
 * field of the session parameters' connection settings, then starts the session screen and closes
 * the assistance screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.SessionParameters;

final class PasswordConfirmListener
  implements DialogInterface.OnClickListener
{
  private Intent intent;
  private EditText passwordField;
  private SessionParameters params;
  private RemoteAssistClickListener owner;

  PasswordConfirmListener(RemoteAssistClickListener owner, SessionParameters params, EditText passwordField, Intent intent)
  {
    this.owner = owner;
    this.params = params;
    this.passwordField = passwordField;
    this.intent = intent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The text is taken exactly as typed, without trimming.
    this.params.listener.host = this.passwordField.getText().toString();
    this.owner.activity.startActivity(this.intent);
    this.owner.activity.finish();
  }
}
