package unnamed;

import java.io.IOException;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.conn.scheme.SocketFactory;

/**
 * RPC over HTTP v2 ([MS-RPCH]): one virtual connection made of an IN channel (RPC_IN_DATA, client
 * to gateway) and an OUT channel (RPC_OUT_DATA, gateway to client), both HTTPS with NTLM.
 *
 * In TransportLayer2 terms, read sends one RPC PDU and write receives one: RpcTransport sends
 * through transport.read and RpcReceiveThread receives through transport.write.
 */
public final class RpcHttpTransport implements TransportLayer2
{
	private final String resourceTypeUuid;
	private final URI uri;
	private final Credentials credentials;
	private final CertificateVerifier verifier;
	private final ConnectionFailureCallback failureCallback;
	private final UUID virtualConnectionCookie = UUID.randomUUID();
	private final UUID associationGroupId = UUID.randomUUID();
	private final OutChannel outChannel;

	/**
	 * The IN channel that RPC PDUs and acknowledgements go out on; replaced by a successor before
	 * its 1 GiB body is used up.
	 */
	volatile InChannel activeChannel;

	final ErrorNotifier errorListener;

	public RpcHttpTransport(String resourceTypeUuid, String gatewayHost, String endpoint, String domain, String user,
		String password, CertificateVerifier verifier, ErrorNotifier errorListener,
		ConnectionFailureCallback failureCallback)
	{
		this.resourceTypeUuid = resourceTypeUuid;
		this.uri = URI.create("https://" + gatewayHost + "/rpc/rpcproxy.dll?" + endpoint);
		this.credentials = new NTCredentials(user, password, null, domain);
		this.verifier = verifier;
		this.errorListener = errorListener;
		this.failureCallback = failureCallback;

		// The channels make their socket factories from the verifier, so they come last.
		activeChannel = new InChannel(resourceTypeUuid, this, virtualConnectionCookie, associationGroupId, uri,
			credentials, errorListener, failureCallback);
		outChannel = new OutChannel(resourceTypeUuid, this, virtualConnectionCookie, uri, credentials, errorListener,
			failureCallback);
	}

	/**
	 * Opens the IN channel with CONN/B1, then the OUT channel with CONN/A1; returns once CONN/A3
	 * and CONN/C2 have arrived, which set the IN channel's window.
	 */
	@Override
	public final void open() throws IOException, InterruptedException
	{
		activeChannel.sendEchoRequest();
		outChannel.openOutChannel();
	}

	/**
	 * Sends the RPC PDU between the buffer's position and limit on the IN channel. Waits while the
	 * PDU does not fit the inbound proxy's receive window ([MS-RPCH] 3.2.1.4.1.3).
	 */
	@Override
	public final void read(ByteBuffer buffer) throws IOException, InterruptedException
	{
		int size = buffer.remaining();
		InChannel channel;

		while (true)
		{
			channel = activeChannel;
			synchronized (channel.stateLock)
			{
				// A switch to a successor channel wakes the waiters on the predecessor
				while (channel == activeChannel && channel.pendingWindowSize < size)
				{
					channel.stateLock.wait();
				}
				if (channel == activeChannel)
				{
					channel.pendingWindowSize -= size;
					break;
				}
			}
		}

		synchronized (channel.writeLock)
		{
			channel.outputStream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), size);
			channel.outputStream.flush();
			channel.bytesSent += size;
			// RPC bytes only: these are the bytes the inbound proxy acknowledges
			channel.pendingCount += size;
			channel.sendWindowAckIfNeeded();
		}

		((Buffer) buffer).position(buffer.limit());
	}

	/**
	 * Receives one RPC PDU from the OUT channel into the buffer at its position.
	 */
	@Override
	public final void write(ByteBuffer buffer) throws IOException, InterruptedException
	{
		if (outChannel.readBytes(buffer) < 0)
		{
			throw new IOException("The RD gateway closed the connection");
		}
	}

	@Override
	public final void close()
	{
		outChannel.ringBuffer.close();
		activeChannel.shutdown();
		outChannel.shutdown();
	}

	/**
	 * Without a certificate verifier every gateway certificate is accepted.
	 */
	final SocketFactory createSocketFactory()
	{
		TrustManager trustManager = verifier == null ?
			new TrustAllManager() :
			verifier.createTrustManager(uri.getHost());
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { trustManager }, null);
			return new TunnelSocketFactory(sslContext.getSocketFactory());
		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens a successor IN channel with IN_R1/A1 naming the predecessor's cookie, and sends
	 * everything after it there.
	 */
	final void switchToAlternateChannel(UUID predecessorCookie) throws IOException, InterruptedException
	{
		InChannel predecessor = activeChannel;
		InChannel successor = new InChannel(resourceTypeUuid, this, virtualConnectionCookie, associationGroupId, uri,
			credentials, errorListener, failureCallback);
		successor.sendAssociationRequest(predecessorCookie);
		successor.connectionTimeout = predecessor.connectionTimeout;
		successor.setWindowSize(predecessor.windowSize);
		activeChannel = successor;
		synchronized (predecessor.stateLock)
		{
			predecessor.stateLock.notifyAll();
		}
	}

	/**
	 * Handles one RTS PDU from the OUT channel: flow control acknowledgements widen the IN
	 * channel's window, pings are ignored, and OUT channel recycling is started and confirmed.
	 */
	final void processPdu(CommandReader reader, OutChannel channel) throws IOException, InterruptedException
	{
		PduHeader4 header = new PduHeader4();
		header.read(reader);

		Command[] commands = new Command[header.commandCount];
		for (int i = 0; i < commands.length; i++)
		{
			commands[i] = Command.readCommand(reader);
			commands[i].read(reader);
		}

		// Ping
		if ((header.flags & 0x01) != 0)
		{
			return;
		}

		// OUT_R1/A2 or OUT_R2/A2: the outbound proxy asks for a successor OUT channel
		if ((header.flags & 0x04) != 0)
		{
			channel.startSuccessorChannel(channel.sessionId);
			return;
		}

		for (Command command : commands)
		{
			if (command instanceof FlowControlAckCommand)
			{
				FlowControlAckCommand ack = (FlowControlAckCommand) command;
				InChannel inChannel = activeChannel;
				synchronized (inChannel.stateLock)
				{
					inChannel.pendingWindowSize = ack.availableWindow - (inChannel.pendingCount - ack.bytesReceived);
					inChannel.stateLock.notifyAll();
				}
			}
			else if (command instanceof PaddingCommand)
			{
				// OUT_R1/A6 or OUT_R2/A6 (ANCE): the successor OUT channel is ready; OUT_R2/A7 goes
				// to the server on the IN channel.
				activeChannel.sendPdu(new ContextRequest(channel.sessionId));
			}
		}
	}

	/**
	 * Sends the client's flow control acknowledgement for the OUT channel on the IN channel.
	 */
	final void handleFlowControlAck(FlowControlAckWithDestinationPdu pdu) throws InterruptedException
	{
		try
		{
			activeChannel.sendPdu(pdu);
		}
		catch (IOException e)
		{
			if (errorListener != null)
			{
				errorListener.notifyError(e);
			}
		}
	}
}
