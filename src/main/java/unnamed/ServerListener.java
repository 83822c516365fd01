/*
 * Receives channel callbacks and posts all follow-up work to the servers activity's handler, so it
 * runs on that handler's thread. Server arrivals and departures both refresh the list, and a state
 * change is forwarded only when its code is 3.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class ServerListener implements ChannelListener
{
	final ServersActivity activity;

	public ServerListener(ServersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServerArrived()
	{
		ServersActivity.getHandler(activity).post(new RefreshRunnable(this));
	}

	@Override
	public final void onServerDeparted()
	{
		ServersActivity.getHandler(activity).post(new ReloadRunnable(this));
	}

	@Override
	public final void onStateChanged(NamedCode message)
	{
		if (message.code == 3)
		{
			ServersActivity.getHandler(activity).post(new StatusRunnable(this, message));
		}
	}
}
