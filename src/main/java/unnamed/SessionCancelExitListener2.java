/*
 * Finishes the session activity when the dialog is cancelled, for example by the back key or a
 * touch outside it.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCancelExitListener2 implements DialogInterface.OnCancelListener {
   private SessionActivity activity;

   public SessionCancelExitListener2(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
