/*
 * Closes the whole activity when its dialog is cancelled, so the activity is not left open without
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.TrialActivationActivity;

public final class CancelFinishListener2 implements DialogInterface.OnCancelListener {

    private TrialActivationActivity activity;

    public CancelFinishListener2(TrialActivationActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
