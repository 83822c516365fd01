/*
 * Checks the app license and posts a SessionTrialActivationRunnable to the activity when the check
 * fails.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionTrialCheckRunnable implements Runnable {
   final SessionActivity activity;

   public SessionTrialCheckRunnable(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      License license = App.getInstance(this.activity).getLicense();
      // Fails on no license, a device identifier mismatch, or expiry of a non-permanent license;
      // the null test comes first so gracePeriod is read only on an actual license.
      if(license == null || !license.matchesDevice(App.getInstance(this.activity).getDeviceIdentifier(license.gracePeriod)) || !license.isPermanent() && license.isExpired()) {
         this.activity.postTask(new SessionTrialActivationRunnable(this));
      }

   }
}
