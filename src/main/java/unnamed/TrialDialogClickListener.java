/*
 * On click, closes dialog 1 and then opens dialog 2, so the two dialogs are not shown together.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.TrialActivationActivity;

public final class TrialDialogClickListener implements View.OnClickListener {
    private TrialActivationActivity activity;

    public TrialDialogClickListener(TrialActivationActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.dismissDialog(1);
        activity.showDialog(2);
    }
}
