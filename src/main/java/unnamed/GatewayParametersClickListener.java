/*
 * Click handler that asks the gateway parameters activity to save the gateway being edited; the
 * clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.GatewayParametersActivity;

public final class GatewayParametersClickListener implements View.OnClickListener {

	private GatewayParametersActivity activity;

	public GatewayParametersClickListener(GatewayParametersActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.saveGateway();
	}

};
