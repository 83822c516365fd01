/*
 * Links an activation activity to its task; cancelled drops the result, and finished marks a
 * result that found no live activity.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.ActivationActivity;

public final class ActivationState
{
	final ActivationActivity activity;
	public boolean finished;
	boolean cancelled;
	public ActivationResult result;

	ActivationState(ActivationActivity activity)
	{
		this.activity = activity;
	}
}
