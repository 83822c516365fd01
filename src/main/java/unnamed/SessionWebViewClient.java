/*
 * After each page load, sets the activity title to the page's title and enables the given back
 * button only when the web view can go back.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionWebViewClient extends WebViewClient {
   private SessionActivity activity;
   private Button backButton;

   public SessionWebViewClient(SessionActivity activity, Button backButton) {
      this.activity = activity;
      this.backButton = backButton;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      this.activity.setTitle(view.getTitle());
      this.backButton.setEnabled(view.canGoBack());
   }
}
