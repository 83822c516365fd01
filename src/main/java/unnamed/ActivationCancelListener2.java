/*
 * Closes the given activity when the dialog it is attached to is cancelled, by calling finish on
 * it from the cancel callback.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class ActivationCancelListener2 implements DialogInterface.OnCancelListener
{
    private ActivationActivity activity;

    public ActivationCancelListener2(ActivationActivity paramActivationActivity)
    {
        this.activity = paramActivationActivity;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        this.activity.finish();
    }
}
