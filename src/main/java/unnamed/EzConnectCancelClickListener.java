/*
 * Click handler that closes the EzConnect settings screen by finishing its activity; it changes no
 * settings itself.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

public final class EzConnectCancelClickListener implements View.OnClickListener {
	
	private EzConnectSettingsActivity activity;

	public EzConnectCancelClickListener(EzConnectSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

};
