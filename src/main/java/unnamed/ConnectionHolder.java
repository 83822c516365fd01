/*
 * Holds the running connect task, a server, and a timestamp that stays -1 until it is set.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.EzConnectServer;

public final class ConnectionHolder
{
  public ConnectTask connectTask;
  public EzConnectServer server;
  public long timestamp = -1L;
}
