/*
 * After each page load, copies the page title into the help activity's title. It then enables the
 * help back button only while the web view has history to go back to.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenreto.android.rdpclient.trial.HelpActivity;

public final class HelpWebViewClient extends WebViewClient {
    private HelpActivity activity;

    private HelpWebViewClient(HelpActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the activity to the private
     * one.
     */
    public HelpWebViewClient(HelpActivity activity, byte ignored) {
        this(activity);
    }

    public void onPageFinished(WebView view, String url) {
        activity.setTitle(view.getTitle());
        HelpActivity.getBackButton(activity).setEnabled(view.canGoBack());
    }
}
