/*
 * On a dialog button click, calls onClosed on the session activity rather than finishing it
 * directly.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionDismissClickListener implements DialogInterface.OnClickListener {
   private SessionActivity activity;

   public SessionDismissClickListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.onClosed();
   }
}
