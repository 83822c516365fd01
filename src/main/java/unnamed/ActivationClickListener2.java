/*
 * Handles a dialog button press by showing dialog 4 and starting a new activation task, after
 * marking any callback still stored in the activity's shared state as cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ActivationActivity;
import com.fenreto.android.rdpclient.trial.App;

public final class ActivationClickListener2 implements DialogInterface.OnClickListener {
    
    private ActivationActivity activity;
    
    public ActivationClickListener2(ActivationActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showDialog(4);
        
        /* cancel a running activation before starting a new one */
        if (activity.state.callback != null) activity.state.callback.cancelled = true;
        // The new callback is stored before the task starts so that a later press can find it and
        // cancel it.
        activity.state.callback = new ActivationState(activity);
        App.getInstance(activity).startAsyncTask("U828E7W8X78Z7QTE6NUX6829W", activity.state.callback);
    }
}
