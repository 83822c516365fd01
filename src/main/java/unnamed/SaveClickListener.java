package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

/**
 * Forwards a click to the activity's save. The clicked view is ignored.
 */
public final class SaveClickListener implements View.OnClickListener
{
	private ServerParametersActivity activity;

	public SaveClickListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.save();
	}
};
