package unnamed;

import com.fenreto.android.rdpclient.trial.App;

/**
 * Keeps the last P2P provider state in the App, where ConnectTask waits for it.
 */
public final class P2pEventListener implements ChannelListener
{
	private final App app;

	public P2pEventListener(App app)
	{
		this.app = app;
	}

	@Override
	public final void onStateChanged(NamedCode code)
	{
		synchronized (App.getSessionLock(app))
		{
			App.setSession(app, code);
		}
	}

	@Override
	public final void onServerArrived()
	{
	}

	@Override
	public final void onServerDeparted()
	{
	}
}
