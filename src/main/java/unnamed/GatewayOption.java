/*
 * Spinner entry wrapping one saved Gateway: it shows the gateway's display name and reports its
 * id, and when chosen stores that id as the server's gatewayId.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;
import com.fenreto.android.rdpclient.trial.Gateway;

public final class GatewayOption extends IdentifiedItem {
	private final Gateway gateway;
	private DirectServerParametersActivity activity;

	public GatewayOption(DirectServerParametersActivity activity, Gateway gateway) {
		super();
		this.activity = activity;
		this.gateway = gateway;
	}

	@Override
	public final String toString() {
		return gateway.getDisplayName();
	}

	@Override
	public final long getId() {
		return gateway.getId();
	}

	@Override
	public final void refresh() {
		DirectServerParametersActivity.getDirectServer(activity).gatewayId = gateway.getId();
		// NoneGatewayOption disables this same checkbox, so it is usable only while a real gateway
		// is chosen.
		activity.useServerCredentialCheckBox.setEnabled(true);
	}
}
