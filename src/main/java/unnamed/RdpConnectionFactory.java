/*
 * Builds the gateway transport for a session. It gathers the gateway host, domain, user name and
 * saved password from the session activity, and adds the engine's addresses, a network waiter over
 * the system ConnectivityManager and the activity's certificate verifier. All of these go to a new
 * TsgTransportLayer. Connection failures reported by that transport reach back to this factory's
 * activity through ConnectionErrorHandler.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.trial.SessionActivity;

import java.util.Objects;

public final class RdpConnectionFactory implements TransportFactory {
   final SessionActivity activity;
   
   public RdpConnectionFactory(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final TransportLayer createTransport(RdpClientEngine engine) {
      String gatewayHost = SessionActivity.getSessionParameters(activity).gatewayHost;
      String gatewayDomain = SessionActivity.getSessionParameters(activity).gatewayDomain;
      String gatewayUsername = SessionActivity.getSessionParameters(activity).gatewayUsername;
      String password = SessionActivity.getSavedPassword(activity);
      NetworkAddress[] addresses = engine.addresses;
      ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkWaiter networkWaiter = new NetworkWaiter(connectivityManager);
      CertificateVerifier verifier = SessionActivity.getSslHandler(this.activity);
      // engine must not be null; engine.addresses above already dereferences it.
      EngineHolder engineHolder = new EngineHolder(Objects.requireNonNull(engine));
      ConnectionErrorHandler errorHandler = new ConnectionErrorHandler(this);
      return new TsgTransportLayer(gatewayHost, gatewayDomain, gatewayUsername, password, addresses, "ANDROID", networkWaiter, verifier, engineHolder, errorHandler);
   }
}
