/*
 * Closes the session activity on a dialog click, whatever button index is passed in which.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionFinishOnClickListener implements DialogInterface.OnClickListener {
   private SessionActivity activity;

   public SessionFinishOnClickListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.finish();
   }
}
