/*
 * Checks P2pTransport end to end, with a loopback ServerSocket acting as the peer PC. The
 * credentials and peer entries go into system properties before the app's P2pProvider is fetched,
 * and tearDown clears them so later tests start without them. The transport must fail before
 * sign-in and toward a peer whose port has no listener. It must then relay bytes both ways and
 * report the peer's close as an IOException.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session's transport over a Simple Connect peer connection (provider stand-in: stubs/p2p).
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTransportTest {

	@After
	public void tearDown() {
		System.clearProperty("p2p.user");
		System.clearProperty("p2p.password");
		System.clearProperty("p2p.peers");
	}

	/**
	 * Passes only if connect throws an IOException; a normal return fails the test.
	 */
	private static void assertConnectFails(P2pTransport transport) throws Exception {
		try {
			transport.connect();
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void carriesBytesBothWaysAndEndsWhenThePeerCloses() throws Exception {
		// A port is bound and released at once, so nothing listens on it; pc-2 points there to get
		// a refused connection.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("p2p.user", "alice");
			System.setProperty("p2p.password", "secret");
			// Each peer is id|name|address|port, and entries are separated by semicolons; pc-1's
			// name PC1 is what getHost returns later.
			System.setProperty("p2p.peers", "pc-1|PC1|127.0.0.1|" + peer.getLocalPort() + ";pc-2|PC2|127.0.0.1|" + closedPort);
			App app = (App) RuntimeEnvironment.getApplication();
			P2pProvider provider = app.getP2pProvider(true);
			NetworkWaiter waiter = new NetworkWaiter((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
			// not signed in, then a peer that does not answer
			assertConnectFails(new P2pTransport(provider, "pc-1", waiter));
			provider.connectToServer("127.0.0.1", 5222, "alice", "secret", P2pProvider.createClientId(), false);
			assertConnectFails(new P2pTransport(provider, "pc-2", waiter));

			P2pTransport transport = new P2pTransport(provider, "pc-1", waiter);
			transport.connect();
			assertEquals("PC1", transport.getHost());
			try (Socket pc = peer.accept()) {
				transport.send(ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
				InputStream in = pc.getInputStream();
				assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { (byte) in.read(), (byte) in.read(), (byte) in.read() });
				pc.getOutputStream().write(new byte[] { (byte) 0xff, 5 });
				ByteBuffer received = ByteBuffer.allocate(8);
				// Starting at position 4 checks that receive writes at the buffer's position, and
				// the loop allows reads shorter than the two bytes sent.
				received.position(4);
				while (received.position() < 6)
					transport.receive(received);
				assertEquals((byte) 0xff, received.get(4));
				assertEquals(5, received.get(5));
			}
			// The peer socket was closed when the inner try ended, so the next receive sees end of
			// stream.
			try {
				transport.receive(ByteBuffer.allocate(8));
				fail();
			} catch (IOException e) {
				assertEquals("The server closed the connection", e.getMessage());
			}
		}
	}
}
