/*
 * Ends the session activity with finish() whenever the dialog it is attached to is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionFinishOnCancelListener implements DialogInterface.OnCancelListener {
   private SessionActivity activity;

   public SessionFinishOnCancelListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
