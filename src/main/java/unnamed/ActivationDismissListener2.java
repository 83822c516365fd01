/*
 * Dialog button listener that closes the given activation activity whichever button is pressed,
 * ignoring the dialog and button arguments.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class ActivationDismissListener2 implements DialogInterface.OnClickListener {
    private ActivationActivity activity;

    public ActivationDismissListener2(ActivationActivity ai) {
        activity = ai;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
