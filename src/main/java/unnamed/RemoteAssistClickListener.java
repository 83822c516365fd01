/*
 * Builds session parameters for a remote assistance connection and opens the session screen with
 * them. The user name, password and shell are fixed values, and the caller's values fill the
 * working directory and the connection settings object. When the password value is not empty, a
 * dialog asks for a password first and its OK button starts the session. Otherwise the session
 * starts at once and this screen closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.RemoteAssistanceActivity;
import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.android.rdpclient.trial.SessionParameters;

import java.util.ArrayList;

public final class RemoteAssistClickListener
  implements View.OnClickListener
{
    final RemoteAssistanceActivity activity;
    private String assistantName;
    private ArrayList connections;
    private String hostName;
    private String password;
    private String userName;

    public RemoteAssistClickListener(RemoteAssistanceActivity activity, String assistantName,
                                     ArrayList connections, String hostName, String userName, String password)
    {
        this.activity = activity;
        this.assistantName = assistantName;
        this.connections = connections;
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public final void onClick(View view)
    {
        SessionParameters sessionParameters = new SessionParameters();
        sessionParameters.inputLocale = new KeyboardLayoutUs();
        sessionParameters.username = "HelpAssistant";
        sessionParameters.password = "*";
        sessionParameters.alternateShell = "*";
        sessionParameters.listener = new ConnectionSettings();
        (sessionParameters.listener).password = "Remote Assistant";
        (sessionParameters.listener).clientName = this.assistantName;
        // The list is copied into a typed array, so every element must be a NetworkAddress or
        // toArray throws. An empty list gives an empty server array.
        sessionParameters.servers = ((NetworkAddress[]) this.connections.toArray(new NetworkAddress[0]));
        // Timeout of 10000 ms, that is, 10 seconds.
        sessionParameters.timeoutMillis = 10000;
        sessionParameters.workingDirectory = this.hostName;
        (sessionParameters.listener).user = this.userName;
        (sessionParameters.listener).domain = this.password;
        sessionParameters.securityProtocol = 0;
        sessionParameters.securityEnabled = false;
        sessionParameters.compressionEnabled = true;
        Intent intent = new Intent(this.activity, SessionActivity.class);
        // The parameters reach the session screen as an extra under this key.
        intent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", sessionParameters);
        // The stored password must not be null, since its length is read here.
        if ((sessionParameters.listener).domain.length() > 0)
        {
            View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.ra_password_dialog_view, null);
            EditText passwordEdit = (EditText)dialogView.findViewById(R.id.password_edit);
            new AlertDialog.Builder(this.activity)
                    .setTitle("Remote Assistance Password")
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, new PasswordConfirmListener(this, sessionParameters, passwordEdit, intent))
                    .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                    .setOnCancelListener(new NoOpCancelListener())
                    .show();
            // Returning here leaves starting the session to the dialog's OK button.
            return;
        }
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
