package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenreto.android.rdpclient.trial.TrialActivationActivity;

/**
 * Click listener for the buy button on the dialogs.
 * 
 */

public final class BuyButtonListener implements View.OnClickListener {

    private TrialActivationActivity activity;
    private boolean openDirectly;
    private Intent intent;

    /**
     * Default constructor of the class.
     * 
     * @param activity The instance of TrialActivationActivity this listener should operate on.
     * @param openDirectly If true it will create the activity using the "intent" parameter. otherwise it will open a webpage to do the purchase.
     * @param intent The intent to execute in case "openDirectly" is true.
     */
    public BuyButtonListener(TrialActivationActivity activity, boolean openDirectly, Intent intent) {
        super();
        this.activity = activity;
        this.openDirectly = openDirectly;
        this.intent = intent;
    }

    public final void onClick(View view) {
        // In the direct case the given intent is started as is. In the other case it is ignored.
        if (openDirectly) {
            activity.startActivity(intent);
        } else {
            // ACTION_VIEW hands the store page to whatever app handles the link.
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("https://usd.swreg.org/cgi-bin/s.cgi?s=STORE_ID&p=PRODUCT_ID&q=1&v=0&d=0"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
