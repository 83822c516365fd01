/*
 * Posted by ServerListener when a server departs; makes the same refreshServerList call as
 * RefreshRunnable.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ServersActivity;

final class ReloadRunnable implements Runnable
{
	private ServerListener listener;

	ReloadRunnable(ServerListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		ServersActivity.refreshServerList(listener.activity);
	}
}
