/*
 * Checks the password typed into a dialog against the app's master password. It opens dialog 1
 * when the password matches and dialog 4 otherwise, then empties the field.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class ActivateCodeClickListener implements DialogInterface.OnClickListener
{
    private ApplicationSettingsActivity activity;
    private EditText text;

    public ActivateCodeClickListener(ApplicationSettingsActivity activity, EditText text)
    {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        boolean key;

        try
        {
            key = this.activity.getApp().checkMasterPassword(this.text.getText().toString().trim());
        }

        catch(GeneralSecurityException e)
        {
            e.printStackTrace();
            // Either checked exception is logged and treated as a wrong password.
            key = false;
        }

        catch(IOException e)
        {
            e.printStackTrace();
            key = false;
        }

        if(!key)
        {
            this.activity.showDialog(4);
        }

        else
        {
            this.activity.showDialog(1);
        }

        // This runs on both outcomes, so the typed text does not stay in the field; an unchecked
        // exception above would skip it.
        this.text.setText("");
    }
}
