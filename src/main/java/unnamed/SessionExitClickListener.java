/*
 * Finishes the session activity when any button of the dialog is clicked; which button is not
 * checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionExitClickListener implements DialogInterface.OnClickListener {
   private SessionActivity activity;

   public SessionExitClickListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
