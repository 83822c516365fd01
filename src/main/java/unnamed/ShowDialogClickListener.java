/*
 * Dialog click handler that ignores which button was pressed and always asks the settings activity
 * to show its dialog with id 1.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.trial.ApplicationSettingsActivity;

public final class ShowDialogClickListener
	implements DialogInterface.OnClickListener
{
	private ApplicationSettingsActivity activity;
	
	public ShowDialogClickListener(ApplicationSettingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		activity.showDialog(1);
	}
}
