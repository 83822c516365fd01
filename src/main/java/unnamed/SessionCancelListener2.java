/*
 * On dialog cancel, calls onClosed on the session activity instead of finishing it, leaving the
 * closing steps to that method.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCancelListener2 implements DialogInterface.OnCancelListener {
   private SessionActivity activity;

   public SessionCancelListener2(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.onClosed();
   }
}
