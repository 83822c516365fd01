/*
 * On a click, reads host, user and password from the dialog fields and hands them to the engine's
 * protocol core. It then marks the session screen connected and starts the engine's protocol
 * thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCredentialsListener
  implements DialogInterface.OnClickListener
{
  private SessionActivity activity;
  private EditText hostField;
  private EditText passwordField;
  private EditText userField;

  public SessionCredentialsListener(SessionActivity activity, EditText hostField, EditText userField, EditText passwordField)
  {
    this.activity = activity;
    this.hostField = hostField;
    this.userField = userField;
    this.passwordField = passwordField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    String host = this.hostField.getText().toString().trim();
    String user = this.userField.getText().toString().trim();
    // Host and user are trimmed, but the password is kept exactly as typed, so leading or trailing
    // spaces stay part of it.
    String password = this.passwordField.getText().toString();
    RdpClientEngine engine = SessionActivity.getRdpEngine(this.activity);
    engine.protocolCore.setCredentials(user, password, host);
    // The credentials are set before the protocol thread is started.
    this.activity.onConnected();
    SessionActivity.getRdpEngine(this.activity).startProtocolThread();
  }
}
