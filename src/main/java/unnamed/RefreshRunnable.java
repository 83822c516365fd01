/*
 * Posted by ServerListener when a server arrives; reloads the activity's server list on the
 * handler's thread.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ServersActivity;

final class RefreshRunnable implements Runnable
{
	private ServerListener listener;

	RefreshRunnable(ServerListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		ServersActivity.refreshServerList(listener.activity);
	}
}
