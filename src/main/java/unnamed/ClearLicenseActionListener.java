package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;
import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class ClearLicenseActionListener implements ConfirmedAction
{
    private ApplicationSettingsActivity activity;

    public ClearLicenseActionListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void execute()
    {
        LicenseStore licenseStore = new LicenseStore(this.activity);
        synchronized(DatabaseLock.LOCK)
        {
            DatabaseSession session = licenseStore.helper.openSession();
            try
            {
                session.db.beginTransaction();
                session.deleteEntry("licenses", "1");
                session.setSuccessful();
            }

            finally
            {
                session.db.endTransaction();
                session.db.close();
            }
        }

        SharedPreferences.Editor e = this.activity.getSharedPreferences(SessionActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        e.putBoolean("hardwareIdValid", false);
        e.commit();

        (new LicenseStateRefresher(this.activity)).refresh();
    }
}
