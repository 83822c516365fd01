/*
 * Stores the dialog's entries as the session's gateway settings. The trimmed host field becomes
 * the gateway domain, and the trimmed user field the gateway user name. The password is stored
 * untrimmed through a setter. It then marks the screen connected and starts the engine's protocol
 * thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionSaveSettingsListener
  implements DialogInterface.OnClickListener
{
  private SessionActivity activity;
  private EditText hostField;
  private EditText passwordField;
  private EditText userField;

  public SessionSaveSettingsListener(SessionActivity activity, EditText hostField, EditText userField, EditText passwordField)
  {
    this.activity = activity;
    this.hostField = hostField;
    this.userField = userField;
    this.passwordField = passwordField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    SessionActivity.getSessionParameters(this.activity).gatewayDomain = this.hostField.getText().toString().trim();
    SessionActivity.getSessionParameters(this.activity).gatewayUsername = this.userField.getText().toString().trim();
    SessionActivity.setSavedPassword(this.activity, this.passwordField.getText().toString());
    // The settings are stored before the protocol thread is started.
    this.activity.onConnected();
    SessionActivity.getRdpEngine(this.activity).startProtocolThread();
  }
}
