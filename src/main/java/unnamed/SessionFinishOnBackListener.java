/*
 * Finishes the session activity when the dialog is cancelled rather than confirmed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionFinishOnBackListener implements DialogInterface.OnCancelListener {
   private SessionActivity activity;

   public SessionFinishOnBackListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
