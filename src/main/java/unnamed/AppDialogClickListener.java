/*
 * Clears the app's crash flag on any dialog button, as SendLogReportClickListener also does before
 * sending a report.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.App;

public final class AppDialogClickListener implements DialogInterface.OnClickListener
{
    private App app;

    public AppDialogClickListener(App app)
    {
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        App.clearCrashFlag(app);
    }
}
