/*
 * Shows a state message posted by ServerListener. The pause check runs when this runs, not when
 * posted, so a message queued before pausing is dropped.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ServersActivity;

final class StatusRunnable implements Runnable
{
	private ServerListener listener;
	private NamedCode message;

	StatusRunnable(ServerListener listener, NamedCode message)
	{
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run()
	{
		if (!ServersActivity.isPaused(listener.activity))
		{
			listener.activity.showStatus(message);
		}
	}
}
