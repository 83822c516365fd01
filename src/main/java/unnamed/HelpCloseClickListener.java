/*
 * Click handler that finishes the help activity it was given, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.HelpActivity;

public final class HelpCloseClickListener implements View.OnClickListener {
    private HelpActivity activity;

    public HelpCloseClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
