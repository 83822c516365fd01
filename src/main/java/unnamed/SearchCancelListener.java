/*
 * Runs only when the dialog is cancelled, not on a plain dismiss, and reports the search
 * cancellation to the servers activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class SearchCancelListener implements DialogInterface.OnCancelListener
{
	private ServersActivity activity;

	public SearchCancelListener(ServersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		ServersActivity.onSearchCanceled(activity);
	}
}
