package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

/**
 * Forwards a click to the activity's saveAndConnect. The clicked view is ignored.
 */
public final class SaveAndConnectClickListener implements View.OnClickListener
{
	private ServerParametersActivity activity;

	public SaveAndConnectClickListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.saveAndConnect();
	}
};
