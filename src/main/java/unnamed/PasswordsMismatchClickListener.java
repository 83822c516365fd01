/*
 * On a click in the dialog it is attached to, asks the settings activity to show its managed
 * dialog 1.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class PasswordsMismatchClickListener implements DialogInterface.OnClickListener
{
    private ApplicationSettingsActivity activity;

    public PasswordsMismatchClickListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The button passed in is not checked, so every button does the same.
        this.activity.showDialog(1);
    }
}
