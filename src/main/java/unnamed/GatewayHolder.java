/*
 * Mutable holder whose public gateway field is null until a caller assigns it.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.Gateway;

public final class GatewayHolder {
    public Gateway gateway;

    public GatewayHolder() {
    }
}
