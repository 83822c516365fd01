/*
 * Handles a click on the log collector dialog by clearing the App's crash flag, then starting a
 * market search for the collector package if an activity can handle it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenreto.android.rdpclient.trial.App;

/**
 * Opens the store page of the log collector app, then forgets the crash.
 */
public final class LogCollectorInstallOkListener implements DialogInterface.OnClickListener
{
    private App app;
    private PackageManager pm;

    public LogCollectorInstallOkListener(App app, PackageManager pm)
    {
        this.app = app;
        this.pm = pm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // The flag is cleared before the intent check, so it stays cleared even when no store app
        // answers.
        App.clearCrashFlag(app);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.fenreto.logcollector"));
        // The activity is started from the App rather than an Activity, which Android requires
        // NEW_TASK for.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pm.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
            app.startActivity(marketIntent);
    }
}
