/*
 * Any checked-state change of the box it listens to, on or off, makes the activity recompute rail
 * visibility; the new state itself is not passed on.
 */
package unnamed;

import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.trial.ServerParametersActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private ServerParametersActivity activity;

	public CheckedChangeListener(ServerParametersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		ServerParametersActivity.callUpdateRailVisibility(activity);
	}
};
