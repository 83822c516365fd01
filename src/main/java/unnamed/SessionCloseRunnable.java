/*
 * Interrupts the protocol thread of the session activity's RDP engine when run.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionCloseRunnable implements Runnable {
   private SessionActivity activity;

   public SessionCloseRunnable(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      SessionActivity.getRdpEngine(activity).interruptProtocolThread();
   }
}
