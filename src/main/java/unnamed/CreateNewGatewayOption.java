/*
 * Spinner entry that, when chosen, hands the server's stored gatewayId to selectById on the
 * gateway spinner and then starts GatewayParametersActivity for a result with request code 1.
 */
package unnamed;

import android.content.Intent;

import com.fenreto.android.rdpclient.trial.DirectServerParametersActivity;
import com.fenreto.android.rdpclient.trial.GatewayParametersActivity;

public final class CreateNewGatewayOption extends IdentifiedItem {
	private DirectServerParametersActivity activity;

	private CreateNewGatewayOption(DirectServerParametersActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final String toString() {
		return "Create new ...";
	}

	@Override
	public final long getId() {
		// -11 keeps this entry's id apart from 0, which NoneGatewayOption uses to mean no gateway.
		return -11L;
	}

	@Override
	public final void refresh() {
		long oldGatewayId = DirectServerParametersActivity.getDirectServer(activity).gatewayId;
		selectById(activity.gatewaySpinner, oldGatewayId);
		
		Intent intent = new Intent(activity, GatewayParametersActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * The byte argument is ignored; this only reaches the private constructor.
	 */
	public CreateNewGatewayOption(DirectServerParametersActivity activity, byte unused) {
		this(activity);
	}
	
}
