/*
 * Hides the help view on click; 8 is View.GONE, so the view also stops taking layout space.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionHideClickListener implements View.OnClickListener {
   private SessionActivity activity;

   public SessionHideClickListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      SessionActivity.getHelpView(this.activity).setVisibility(8);
   }
}
