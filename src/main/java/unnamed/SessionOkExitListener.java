/*
 * Calls finish() on the session activity when the dialog's button is pressed, ignoring which
 * button.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionOkExitListener implements DialogInterface.OnClickListener {
   private SessionActivity activity;

   public SessionOkExitListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
