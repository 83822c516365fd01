/*
 * Picks the dialog to open on a click: 3 while a master password exists and is still locked,
 * otherwise 1, the same dialog ActivateCodeClickListener opens after a correct password.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class ActivationClickListener implements View.OnClickListener
{
    private ApplicationSettingsActivity activity;

    public ActivationClickListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if(this.activity.getApp().hasMasterPassword() && !this.activity.getApp().isMasterKeyUnlocked())
            this.activity.showDialog(3);

        else
            this.activity.showDialog(1);
    }
}
