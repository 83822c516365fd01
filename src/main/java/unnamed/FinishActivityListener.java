/*
 * Dialog click listener that finishes the given activation activity whichever button was pressed,
 * since the button value is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    private ActivationActivity activity;

    public FinishActivityListener(ActivationActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int what)
    {
        this.activity.finish();
    }
}
