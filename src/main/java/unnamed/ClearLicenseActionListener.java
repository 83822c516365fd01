/*
 * On confirmation, deletes the stored licenses, marks the hardware id invalid in the session
 * preferences, then runs the database-change callback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;
import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class ClearLicenseActionListener implements PositiveButtonClickListener
{
    private ApplicationSettingsActivity activity;

    public ClearLicenseActionListener(ApplicationSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPositiveButtonClick()
    {
        LicenseStore licenseStore = new LicenseStore(this.activity);
        // The lock on DatabaseHelper.EMPTY_ARRAY serializes this transaction with any other code
        // that synchronizes on the same object.
        synchronized(DatabaseHelper.EMPTY_ARRAY)
        {
            DatabaseSession session = licenseStore.dbHelper.getSession();
            try
            {
                session.database.beginTransaction();
                session.delete("licenses", "1");
                session.commit();
            }

            finally
            {
                // This is in finally so the transaction ends and the database closes even when the
                // delete or commit throws.
                session.database.endTransaction();
                session.database.close();
            }
        }

        // The preferences file is named after SessionActivity's simple class name.
        SharedPreferences.Editor e = this.activity.getSharedPreferences(SessionActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        e.putBoolean("hardwareIdValid", false);
        e.commit();

        (new DatabaseHelperCallback(this.activity)).onDatabaseChanged();
    }
}
