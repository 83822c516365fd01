/*
 * Steps the session's help web view back one page in its history when the view is clicked.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionWebBackListener implements View.OnClickListener {
   private SessionActivity activity;

   public SessionWebBackListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      SessionActivity.getHelpWebView(this.activity).goBack();
   }
}
