/*
 * Click handler that moves the help activity's web view back one history entry, fetching the web
 * view through HelpActivity on every click.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.HelpActivity;

public final class HelpBackClickListener implements View.OnClickListener {
    private HelpActivity activity;

    public HelpBackClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        HelpActivity.getWebView(activity).goBack();
    }
}
