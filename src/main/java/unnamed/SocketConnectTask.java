/*
 * Tries the owner's endpoints in order, storing each new socket, host and port on the owner before
 * connecting. The first successful connect returns null, and otherwise the last IOException is
 * returned rather than thrown.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

final class SocketConnectTask implements Callable {
	private SocketConnection owner;


	SocketConnectTask(final SocketConnection owner)
	{
		this.owner = owner;
	}

	public final Object call()
	{
        return tryConnect();
	}

    // returns null on success, else the last connection error
    private IOException tryConnect() {
        IOException result = null;
        for (final NetworkAddress host: owner.endpoints) {
            try {
                owner.socket = new Socket();
                // Each attempt uses TCP no-delay and a read timeout of 0, which makes reads block
                // indefinitely. The connect itself is bounded by the owner's timeoutMillis.
                owner.socket.setTcpNoDelay(true);
                owner.socket.setSoTimeout(0);
                owner.host = host.host;
                owner.port = host.port;
                owner.socket.connect(new InetSocketAddress(owner.host, owner.port), owner.timeoutMillis);
            } catch (final IOException e) {
                result = e;
                continue;
            }
            return null;
        }
        return result;
    }
}
