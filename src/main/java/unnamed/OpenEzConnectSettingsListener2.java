/*
 * Dialog click handler that starts EzConnectSettingsActivity from the servers activity for any
 * button pressed; the dialog and button index are ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;
import com.fenreto.android.rdpclient.trial.ServersActivity;

public final class OpenEzConnectSettingsListener2 implements DialogInterface.OnClickListener
{
	private ServersActivity activity;

	public OpenEzConnectSettingsListener2(ServersActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		// This is an explicit intent with no extras.
		Intent intent = new Intent(activity, EzConnectSettingsActivity.class);
		activity.startActivity(intent);
	}
};
