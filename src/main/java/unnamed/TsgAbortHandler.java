/*
 * Passes a connection failure to the wrapped callback only while the TSG transport's connected
 * flag is true and a callback was given. Once disconnect clears the flag, failures are dropped.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final class TsgAbortHandler implements ConnectionFailureCallback
{
    private TsgTransportLayer _networkLayer;
    private ConnectionFailureCallback _callback;

    TsgAbortHandler(TsgTransportLayer _networkLayer, ConnectionFailureCallback _callback) {
        this._networkLayer = _networkLayer;
        this._callback = _callback;
    }


    @Override
    public final void onConnectionFailure() throws RdplibException {
        boolean connected;
        synchronized (_networkLayer.connected) {
            connected = _networkLayer.connected;
        }
        if (connected && _callback != null) {
            _callback.onConnectionFailure();
        }
    }
}
