package unnamed;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class TrialResetActionListener implements ConfirmedAction
{
    private ApplicationSettingsActivity activity;

    public TrialResetActionListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void execute()
    {
        (new SslStore(this.activity)).reset();
    }
}
