package unnamed;

import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.trial.EzConnectSettingsActivity;

/**
 * Checkbox listener that copies the checkbox state onto the EzConnect credential fields, enabling
 * them when checked and disabling them when unchecked.
 */
public final class EzConnectCheckListener implements CompoundButton.OnCheckedChangeListener {

	private EzConnectSettingsActivity activity;

	public EzConnectCheckListener(EzConnectSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		EzConnectSettingsActivity.setCredentialFieldsEnabled(activity, isChecked);
	}
}
