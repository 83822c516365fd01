/*
 * Implements a TCP transport whose connect and read work runs on one single-thread executor, each
 * task awaited by the calling thread. send writes directly on the caller's thread instead. connect
 * must finish before receive or send, because it creates the streams they use. disconnect closes
 * the socket and shuts the executor down, so no further connect or receive can be submitted
 * afterwards.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;
import java.security.cert.Certificate;

public final class SocketConnection implements PublicKeyProvider, TransportLayer
{
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	final NetworkAddress[] endpoints;
    final int timeoutMillis;
    private final NetworkWaiter waiter;

	public Socket socket;
	public DataOutputStream output;
	public InputStream input;
	public String host;
	public int port;


	public SocketConnection(int timeoutMillis, NetworkWaiter waiter, NetworkAddress[] endpoints) {
        this.timeoutMillis = timeoutMillis;
        this.waiter = waiter;
        this.endpoints = endpoints;
    }


	public final void connect() throws RdplibException, IOException, InterruptedException
	{
	    waiter.waitForConnection();
		try {
			final IOException result = (IOException) executor.submit(new SocketConnectTask(this)).get();
			// A non-null result is the last endpoint's connect error, reported as an
			// RdplibException carrying its message.
			if (result != null) {
			    throw new RdplibException("Unable to connect: " + result.getMessage());
			}

			this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			this.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

		} catch (final ExecutionException e) {
			// Exceptions thrown inside the task arrive wrapped. The known types are rethrown as
			// themselves, and anything else becomes a RuntimeException.
			final Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			if (cause instanceof InterruptedException) {
				throw (InterruptedException) cause;
			}
			if (cause instanceof RdplibException) {
			    throw (RdplibException) cause;
			}
			throw new RuntimeException(e);
		}
	}


    public final byte[] getServerPublicKey() throws IOException {
        // socket must be an SSLSocket or the cast fails. The first certificate in the peer chain
        // is taken as the server's.
        final Certificate cert = ((SSLSocket) this.socket).getSession().getPeerCertificates()[0];
        final PublicKey pk = cert.getPublicKey();

        final byte[] keyBits;

        // getEncoded yields the DER SubjectPublicKeyInfo, a sequence of an algorithm identifier
        // and a bit string. The bit string's contents are the returned key bytes.
        final byte[] encoded = pk.getEncoded();
        final ASN1InputStream dis = new ASN1InputStream(encoded);

        final Object keyInfo = dis.readObject();

        // element 1 of the key info sequence holds the key bits
        final ASN1Sequence rsaPublicKeyInfo = (ASN1Sequence) keyInfo;
        final ASN1BitString rsaBlock = (ASN1BitString) rsaPublicKeyInfo.getObjectAt(1);

        keyBits = rsaBlock.getBytes();
        return keyBits;
    }

	public final void disconnect() throws IOException
	{

	    // The executor is shut down even if closing the socket throws.
	    try {
    		if (socket != null) {
    			socket.close();
    		}
		} finally {
		    executor.shutdownNow();
		}
	}

	public final void receive(final ByteBuffer buffer) throws IOException, InterruptedException
	{
		try {
			// The buffer must be array-backed. At most remaining bytes land at the position index
			// of the array, and the position then moves by the count read, for example from 10 to
			// 15 after 5 bytes.
			final byte[] array = buffer.array();
			final int pos = buffer.position();
			final int remaining = buffer.remaining();
			final int read = (Integer) executor.submit(new SocketReadTask(this, array, pos, remaining)).get();
			if (read < 0) {
				throw new IOException("The server closed the connection");
			}
			buffer.position(read + pos);
		} catch (final ExecutionException e) {
			final Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			if (cause instanceof InterruptedException) {
				throw (InterruptedException) cause;
			}
			throw new RuntimeException(e);
		}
	}

    @Override
    public void send(final ByteBuffer buffer) throws IOException {
        // Sends the bytes from position to limit and flushes, leaving the buffer's position
        // unchanged.
        output.write(buffer.array(), buffer.position(), buffer.remaining());
        output.flush();
    }

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

}
