package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Opens the TLS connections to the gateway, checked by the trust manager the SSL socket factory
 * was made with.
 */
final class TunnelSocketFactory implements LayeredSocketFactory
{
	private final SSLSocketFactory sslSocketFactory;

	TunnelSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		this.sslSocketFactory = sslSocketFactory;
	}

	/**
	 * The connection operator keeps the socket made here, so it is already the TLS socket.
	 */
	@Override
	public final Socket createSocket() throws IOException
	{
		return sslSocketFactory.createSocket();
	}

	@Override
	public final Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
		HttpParams params) throws IOException
	{
		if (sock == null)
		{
			sock = createSocket();
		}
		if (localAddress != null || localPort > 0)
		{
			sock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		sock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		((SSLSocket) sock).startHandshake();
		return sock;
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
		sslSocket.startHandshake();
		return sslSocket;
	}

	@Override
	public final boolean isSecure(Socket sock)
	{
		return true;
	}
}
