/*
 * Action run against an activity: connects to the given server using the stored option, or, when
 * no server was given, opens DirectServerParametersActivity to enter parameters directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;

public final class ServerEditAction implements ActivityAction {
   private ServerInfo server;
   private boolean option;

   public ServerEditAction(ServerInfo server, boolean option) {
      this.server = server;
      this.option = option;
   }

   @Override
   public final void run(Activity activity) {
      if(this.server != null) {
         this.server.connectWithOption(activity, this.option);
      } else {
         activity.startActivity(new Intent(activity, DirectServerParametersActivity.class));
      }

   }
}
