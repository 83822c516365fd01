/*
 * Creates the socket transport for an engine from the session's timeout, a network waiter built on
 * the system connectivity service, and the engine's address list. Each call builds a new
 * connection.
 */
package unnamed;

import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionConnectionFactory
  implements TransportFactory
{
  private SessionActivity activity;

  public SessionConnectionFactory(SessionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final TransportLayer createTransport(RdpClientEngine engine)
  {
    return new SocketConnection(SessionActivity.getSessionParameters(this.activity).timeoutMillis, new NetworkWaiter((ConnectivityManager)this.activity.getApplicationContext().getSystemService("connectivity")), engine.addresses);
  }
}
