/*
 * Closes the activation screen when the dialog's button is clicked: any button index calls
 * finish() on the ActivationActivity given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

// Событие на окончание активации
public final class ActivationDismissListener implements DialogInterface.OnClickListener
{
    /**
     * The activity that any click on the dialog will finish.
     */
    private ActivationActivity activity;
    
    public ActivationDismissListener(final ActivationActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.finish();
    }
}
