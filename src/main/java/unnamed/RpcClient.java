/*
 * Wraps each tunnel and channel operation in its own call object and hands it to the inherited
 * sendMessage. With a null sink, sendMessage returns only after the whole response has been read
 * into the call object, so the method can then return that object's length field. With a sink,
 * sendMessage returns once the request is out, and the receive thread passes the replies to that
 * sink. Every method turns an RpcException into its error code as the return value. IOException
 * and InterruptedException propagate to the caller.
 */
package unnamed;

import java.io.IOException;

public final class RpcClient extends RpcTransport
{
    RpcClient(RpcConnection connection)
    {
        super(connection);
    }

    public final int createTunnel(TsgCapability[] capabilities, TsgSessionState tunnel, int[] tunnelId) throws IOException, InterruptedException
    {
        CreateTunnelCall call = new CreateTunnelCall(capabilities, tunnel, tunnelId);

        try
        {
            this.sendMessage(call, (ByteSink) null);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        // Read only after sendMessage has waited for and applied the full response.
        return call.length;
    }

    public final int createChannel(TsgSessionState tunnel, String[] resources, String[] alternateResources, int port, TsgSessionState channel, int[] channelId) throws IOException, InterruptedException
    {
        ConnectChannelCall call = new ConnectChannelCall(tunnel, resources, alternateResources, port, channel, channelId);

        try
        {
            this.sendMessage(call, (ByteSink) null);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        return call.length;
    }

    public final int authorizeTunnel(TsgSessionState tunnel, String name) throws IOException, InterruptedException
    {
        AuthorizeTunnelCall call = new AuthorizeTunnelCall(tunnel, name);

        try
        {
            this.sendMessage(call, (ByteSink) null);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        return call.length;
    }

    /**
     * Returns 0 on success rather than a length: a registered sink makes sendMessage return
     * without waiting for a reply.
     */
    public final int setupReceivePipe(TsgSessionState channel, ByteSink sink) throws IOException, InterruptedException
    {
        ReadDataCall call = new ReadDataCall(channel);

        int result;
        try
        {
            this.sendMessage(call, sink);
            result = 0;
        }
        catch (RpcException e)
        {
            result = e.getErrorCode();
        }

        return result;
    }

    public final int send(TsgSessionState channel, byte[] data, int offset, int length) throws IOException, InterruptedException
    {
        SendDataCall call = new SendDataCall(channel, data, offset, length);

        try
        {
            this.sendMessage(call, (ByteSink) null);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        return call.length;
    }

    /**
     * Unlike the other calls, these two forward the caller's sink, so they wait for a response
     * only when sink is null.
     */
    public final int closeTunnel(TsgSessionState tunnel, ByteSink sink) throws IOException, InterruptedException
    {
        CreateChannelCall call = new CreateChannelCall(tunnel);

        try
        {
            this.sendMessage(call, sink);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        return call.length;
    }

    public final int closeChannel(TsgSessionState channel, ByteSink sink) throws IOException, InterruptedException
    {
        MakeTunnelCall call = new MakeTunnelCall(channel);

        try
        {
            this.sendMessage(call, sink);
        }
        catch (RpcException e)
        {
            return e.getErrorCode();
        }

        return call.length;
    }
}
