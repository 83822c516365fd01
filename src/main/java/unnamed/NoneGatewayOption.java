/*
 * Spinner entry meaning no gateway: it is labelled None with id 0, and when chosen it sets
 * gatewayId to 0 and disables the use-server-credentials checkbox.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;

public final class NoneGatewayOption extends IdentifiedItem {
	private DirectServerParametersActivity activity;

	public NoneGatewayOption(DirectServerParametersActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final String toString() {
		return "None";
	}

	@Override
	public final long getId() {
		return 0;
	}

	@Override
	public final void refresh() {
		DirectServerParametersActivity.getDirectServer(activity).gatewayId = 0;
		activity.useServerCredentialCheckBox.setEnabled(false);
	}
	
}
