/*
 * Dialog click handler that starts a ServerRemoveTask for the servers activity, whatever button
 * index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class StartTaskClickListener implements DialogInterface.OnClickListener
{
	private ServersActivity activity;

	public StartTaskClickListener(ServersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		// The task is stored on activity.tasks before it runs, so the activity can reach it.
		activity.tasks.removeTask =
			new ServerRemoveTask(activity);
		activity.showProgress();
		activity.tasks.removeTask.execute();
	}
}
