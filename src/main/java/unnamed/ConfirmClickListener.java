/*
 * Dialog click handler that reports confirmation to the servers activity for any button index; the
 * dialog argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	private ServersActivity activity;

	public ConfirmClickListener(ServersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		ServersActivity.onConfirmed(activity);
	}
}
