/*
 * Click handler that starts adding a new gateway through the gateways activity, ignoring the
 * clicked view.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.GatewaysActivity;

public final class GatewaysAddClickListener implements View.OnClickListener {

	private GatewaysActivity activity;

	public GatewaysAddClickListener(GatewaysActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.addGateway();
	}

};
