/*
 * Opens dialog 3 of the settings activity from any button of another dialog; it is the same dialog
 * ActivationClickListener shows while the master password is locked.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class ShowLicenseDialogClickListener implements DialogInterface.OnClickListener
{
    private ApplicationSettingsActivity activity;

    public ShowLicenseDialogClickListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.showDialog(3);
    }
}
