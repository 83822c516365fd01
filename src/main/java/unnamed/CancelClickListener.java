package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

/**
 * Forwards a click to the activity's save. The clicked view is ignored.
 */
public final class CancelClickListener implements View.OnClickListener
{
	private ServerParametersActivity activity;

	public CancelClickListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.save();
	}
};
