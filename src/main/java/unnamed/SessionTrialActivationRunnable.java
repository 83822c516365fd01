/*
 * Ends a session whose license check failed. It stops the protocol thread when an engine exists.
 * Unless the activity is already finishing, it either finishes a paused activity directly or hides
 * progress, opens TrialActivationActivity with the not-activated title and then finishes.
 */
package unnamed;

import android.content.Intent;

import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.android.rdpclient.trial.TrialActivationActivity;

final class SessionTrialActivationRunnable implements Runnable {
   private SessionTrialCheckRunnable task;

   SessionTrialActivationRunnable(SessionTrialCheckRunnable task) {
      this.task = task;
   }

   @Override
   public final void run() {
      if(SessionActivity.getRdpEngine(this.task.activity) != null) {
         SessionActivity.getRdpEngine(this.task.activity).interruptProtocolThread();
      }

      if(!this.task.activity.isFinishing()) {
         // A paused activity is only finished, without starting the activation screen.
         if(SessionActivity.isPaused(this.task.activity)) {
            this.task.activity.finish();
         } else {
            SessionActivity.hideProgressDialog(this.task.activity);
            Intent intent = new Intent(this.task.activity, TrialActivationActivity.class);
            intent.putExtra("com.fenreto.android.rdpclient.activation_dialog_title", R.string.not_activated_dialog_title);
            this.task.activity.startActivity(intent);
            this.task.activity.finish();
         }
      }

   }
}
