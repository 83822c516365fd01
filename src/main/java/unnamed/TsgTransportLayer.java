/*
 * Carries the RDP byte stream through a gateway tunnel. connect waits for the network, opens the
 * provider's connection, creates and authorizes a tunnel, then creates a channel to the target
 * hosts with receive and send pipes; receive and send use those pipes. The shared connected flag
 * is set by connect and cleared by disconnect, and TsgAbortHandler reads it. receive and send
 * throw IOException while no channel exists.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of RPC/HTTP or TSG transport layer.
 */
public final class TsgTransportLayer implements TransportLayer
{
    private final TsgProvider provider;
    private final NetworkWaiter transportCallback;
    /**
     * Target RDP addresses. connect uses only the first six, and they must all share the first
     * address's port.
     */
    private NetworkAddress[] addresses;

    private TunnelContext channel;
    /**
     * Filled from the first address only at the end of a successful connect; until then getHost
     * returns null and getPort returns 0.
     */
    private String host;
    private int port;

    public Boolean connected = new Boolean(true);

    public TsgTransportLayer(String gatewayHost, String domain, String user, String password, NetworkAddress[] _rdpAddresses,
        String workstation, NetworkWaiter transportCallback, CertificateVerifier certificateVerifier,
        EngineHolder callback, ConnectionFailureCallback failureCallback) {
        addresses = _rdpAddresses;
        this.transportCallback = transportCallback;
        provider = new TsgProvider(gatewayHost, domain, user, password, workstation, certificateVerifier,
            new ErrorReporter(this, callback), new TsgAbortHandler(this, failureCallback));
    }

    public final void connect() throws IOException, InterruptedException {
        {
            boolean isDebug = DebugConfig.debugEnabled;

            if (isDebug)
                System.out.println("Entering TsgTransportLayer.connect, _rdpAddresses[0]=" + addresses[0]);
        }
        // Set before any network step, so failures reported while connecting are still passed on
        // by TsgAbortHandler.
        synchronized (connected) {
            connected = true;
        }
        // Blocks until transportCallback signals that the network is available, before any gateway
        // traffic.
        transportCallback.waitForConnection();

        // open the tunnel
        TsgProvider provider = this.provider;
        if (DebugConfig.debugEnabled)
            System.out.println("Entering TsgProvider.openTunnel");
        provider.connection.open();

        // A single capability is offered: type 1, carrying a capability whose value is 1.
        TsgCapability[] capabilities = new TsgCapability[1];
        capabilities[0] = new TsgCapability();

        NapCapability napCapability = new NapCapability();
        napCapability.capabilityValue = 1;

        capabilities[0].capabilityType = 1;
        capabilities[0].capability = napCapability;

        TsgSessionState tunnelContext = new TsgSessionState();
        int[] tunnelId = new int[1];
        // tunnelContext and the one-element tunnelId array are filled by the call. A nonzero
        // result closes the connection and is passed to TsgProvider.throwError.
        int createResult = provider.rpc.createTunnel(capabilities, tunnelContext, tunnelId);
        if (createResult != 0) {
            provider.connection.close();
            TsgProvider.throwError(createResult);
        }
        provider.tunnel = tunnelContext;
        // Authorization passes an empty string; on a nonzero result the tunnel just created is
        // closed first.
        int authorizeResult = provider.rpc.authorizeTunnel(provider.tunnel, "");
        if (authorizeResult != 0) {
            provider.closeTunnel();
            TsgProvider.throwError(authorizeResult);
        }

        this.channel = new TunnelContext(this.provider);
        List<String> primaryResources = new ArrayList<>();
        List<String> altResources = new ArrayList<>();
        // Example: five addresses on port 3389 give three primary names and two alternates.
        // Addresses past the sixth are ignored, and a port that differs from the first address's
        // throws RuntimeException.
        int port = addresses[0].port;
        for (int i = 0; i < addresses.length && i < 6; i++) {
            if (addresses[i].port != port)
                throw new RuntimeException();
            if (i < 3)
                primaryResources.add(addresses[i].host);
            else
                altResources.add(addresses[i].host);
        }

        // open the channel
        TunnelContext channel = this.channel;
        String[] primaryNames = primaryResources.toArray(new String[0]);
        String[] altNames = altResources.toArray(new String[0]);
        if (DebugConfig.debugEnabled)
            System.out.println("Entering TsgProvider.Channel.open, resourceName=" + java.util.Arrays.toString(primaryNames) + ", portNumber=" + port);
        TsgSessionState channelContext = new TsgSessionState();
        int[] channelId = new int[1];
        // Creates the channel inside the authorized tunnel to the listed hosts on the shared port;
        // channelContext and channelId are filled by the call.
        int openResult = channel.provider.rpc.createChannel(channel.provider.tunnel, primaryNames, altNames, port,
            channelContext, channelId);
        if (openResult != 0)
            TsgProvider.throwError(openResult);
        channel.channelContext = channelContext;
        channel.receivePipe = new PipeInputStream();
        // The receive pipe is registered with the RPC layer for channelContext, and the send pipe
        // writes through the same rpc and context.
        int pipeResult = channel.provider.rpc.setupReceivePipe(channel.channelContext, channel.receivePipe);
        if (pipeResult != 0)
            TsgProvider.throwError(pipeResult);
        channel.sendPipe = new PipeOutputStream(channel.provider.rpc, channel.channelContext);
        host = addresses[0].host;
        this.port = port;
    }

    public final void disconnect() throws IOException, InterruptedException {
        {
            boolean isDebug = DebugConfig.debugEnabled;

            if (isDebug)
                System.out.println("Entering TsgTransportLayer.disconnect");
        }
        // Cleared first, so failures raised during teardown are not passed on by TsgAbortHandler.
        synchronized (connected) {
            connected = false;
        }
        if (this.channel != null) {
            TunnelContext channel = this.channel;
            if (DebugConfig.debugEnabled)
                System.out.println("Entering TsgProvider.Channel.close");
            // The channel is closed only if it has a context; the tunnel is closed afterwards in
            // every case.
            if (channel.channelContext != null) {
                channel.provider.rpc.closeChannel(channel.channelContext, new NullReceiver());
                channel.channelContext = null;
            }
            this.channel = null;
        }
        provider.closeTunnel();
    }

    public final void receive(ByteBuffer buff) throws IOException {
        if (channel == null)
            throw new IOException("TSG channel is not opened");
        // Reads into the buffer's backing array starting at its position, so buff must be
        // array-backed. A short read is kept as is and the position advances by the count: with
        // 100 bytes free and 40 read, 60 remain free.
        int count = channel.receivePipe.read(buff.array(), buff.position(), buff.remaining());
        if (count < 0)
            throw new IOException("The server closed the connection");
        buff.position(buff.position() + count);
    }

    public final void send(ByteBuffer buff) throws IOException {
        if (channel == null)
            throw new IOException("TSG channel is not opened");
        // Writes all remaining bytes, flushes, then marks them consumed by moving the position to
        // the limit.
        channel.sendPipe.write(buff.array(), buff.position(), buff.remaining());
        channel.sendPipe.flush();
        buff.position(buff.limit());
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }
}
