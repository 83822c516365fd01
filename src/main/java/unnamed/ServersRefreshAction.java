/*
 * Refreshes a ServersActivity when run; any other activity type makes the cast throw.
 */
package unnamed;

import android.app.Activity;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class ServersRefreshAction implements ActivityAction {
   @Override
   public final void run(Activity activity) {
      ((ServersActivity) activity).refresh();
   }
}
