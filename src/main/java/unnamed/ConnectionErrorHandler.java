/*
 * Turns a gateway connection failure into an RdplibException that carries a
 * ConnectionErrorRunnable, which later shows the gateway logon failure dialog through the
 * factory's activity.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final class ConnectionErrorHandler implements ConnectionFailureCallback {
    final RdpConnectionFactory connection;
    
    ConnectionErrorHandler(RdpConnectionFactory connection) {
        this.connection = connection;
     }

     @Override
     public final void onConnectionFailure() throws RdplibException {
         throw new RdplibException(new ConnectionErrorRunnable(this));
     }
}
