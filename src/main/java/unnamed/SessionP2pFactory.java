/*
 * Builds a peer-to-peer transport for a session from the app's P2P provider, the session's
 * ezConnectName as the address and a network waiter over the system ConnectivityManager. The
 * engine argument is not used.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

public final class SessionP2pFactory implements TransportFactory {
   private SessionActivity activity;

   public SessionP2pFactory(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final TransportLayer createTransport(RdpClientEngine engine) {
      P2pProvider provider = App.getInstance(this.activity).getP2pProvider(true);
      String address = SessionActivity.getSessionParameters(this.activity).ezConnectName;
      ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      // Each call creates a new waiter, so transports do not share one.
      NetworkWaiter networkWaiter = new NetworkWaiter(connectivityManager);
      return new P2pTransport(provider, address, networkWaiter);
   }
}
