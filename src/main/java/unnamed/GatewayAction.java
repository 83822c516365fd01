/*
 * Deferred action that, when run with an activity, casts it to GatewaysActivity and opens the
 * gateway editor for the stored gateway and reconnect flag. Any other activity type makes the cast
 * throw ClassCastException.
 */
package unnamed;

import android.app.Activity;

import com.fenreto.android.rdpclient.trial.Gateway;
import com.fenreto.android.rdpclient.trial.GatewaysActivity;

public final class GatewayAction implements ActivityAction {
    private Gateway gateway;
    private boolean reconnect;

    public GatewayAction(Gateway gateway, boolean reconnect) {
        this.gateway = gateway;
        this.reconnect = reconnect;
    }

    @Override
    public void run(Activity activity) {
        GatewaysActivity gateways = (GatewaysActivity) activity;
        gateways.openGatewayEditor(gateway, reconnect);
    }
}
