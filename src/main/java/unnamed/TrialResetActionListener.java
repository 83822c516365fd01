/*
 * On confirmation, creates an SslStore for the settings activity and calls its reset; this
 * listener changes nothing else.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class TrialResetActionListener implements PositiveButtonClickListener
{
    private ApplicationSettingsActivity activity;

    public TrialResetActionListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPositiveButtonClick()
    {
        (new SslStore(this.activity)).reset();
    }
}
