/*
 * Clears the App's crash flag when the dialog this listener is set on is cancelled, without
 * opening anything.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.App;

public final class LogCollectorCancelListener implements DialogInterface.OnCancelListener
{
    private App app;

    public LogCollectorCancelListener(App app)
    {
        this.app = app;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        App.clearCrashFlag(app);
    }
}
