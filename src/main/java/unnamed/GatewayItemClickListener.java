/*
 * List item click handler that fetches the tapped Gateway from the adapter and passes it to the
 * gateways activity for editing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.trial.Gateway;
import com.fenreto.android.rdpclient.trial.GatewaysActivity;

public final class GatewayItemClickListener implements AdapterView.OnItemClickListener {

	private GatewaysActivity activity;

	public GatewayItemClickListener(GatewaysActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// The adapter's items must be Gateway objects, or this cast throws.
		Gateway gateway = (Gateway) parent.getItemAtPosition(position);
		activity.editGateway(gateway);
	}

};
