/*
 * Client side of the RPC exchange for one RpcConnection, whose buffers, call ids and queues it
 * shares with RpcReceiveThread. The first sendMessage starts the receive thread and runs the bind
 * handshake. Each call then serializes its message into sendBuffer and splits it into fragments
 * that go out through sigBuffer. It either registers a sink for the replies or waits for them on
 * responseQueue.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;

public abstract class RpcTransport
{
    private final RpcConnection owner;

    public RpcTransport(RpcConnection owner)
    {
        this.owner = owner;
    }

    /**
     * Binds on first use, then sends the message in fragments under a new call id. It either
     * registers sink for the replies before sending or waits for the full response afterwards.
     */
    protected final void sendMessage(RpcMessageSink message, ByteSink sink) throws IOException, InterruptedException, RpcException
    {
        RpcConnection connection;
        // bind the connection before the first call
        if (!(connection = this.owner).bound)
        {
            // Started before the bind request, so the bind replies reach responseQueue for the
            // take below.
            connection.reader.start();
            byte[] token = connection.ntlm.createNegotiateMessage(1611137040, (String) null, (String) null);
            // The bind takes the current callId unchanged; each message below takes the next one.
            // authContextId is raised here and reused by every fragment afterwards.
            BindRequestPdu bind = new BindRequestPdu(connection.callId, ++connection.authContextId, token, new TransferSyntaxList[]{connection.auth}, connection.maxFragLength, connection.recvBuffer.buffer.capacity());
            bind.write(connection.sigBuffer);
            ((Buffer) connection.sigBuffer.buffer).flip();
            connection.transport.read(connection.sigBuffer.buffer);

            while (!connection.bound)
            {
                RpcPdu reply;
                // continueWith returns the next handshake PDU to send, or null if there is nothing
                // to send. The loop ends once connection.bound becomes true.
                if ((reply = ((RpcPdu) connection.responseQueue.take()).continueWith(connection)) != null)
                {
                    ((Buffer) connection.sigBuffer.buffer).clear();
                    reply.write(connection.sigBuffer);
                    ((Buffer) connection.sigBuffer.buffer).flip();
                    connection.transport.read(connection.sigBuffer.buffer);
                }
            }
        }

        ((Buffer) connection.sendBuffer.buffer).clear();
        message.write(connection.sendBuffer);
        byte[] data = connection.sendBuffer.buffer.array();
        // The position after write is the serialized size, and array() exposes those bytes
        // starting at index 0.
        int total = connection.sendBuffer.buffer.position();
        int sent = 0;
        int callId = ++connection.callId;

        // Bytes of payload per fragment, e.g. maxFragLength 5840 gives 5788.
        int maxChunk = connection.maxFragLength - 52;

        // The sink is registered before the request goes out, so that no reply can reach the
        // response queue first.
        if (sink != null)
        {
            synchronized (connection.pendingCalls)
            {
                connection.pendingCalls.put(callId, sink);
            }
        }

        // split the request into fragments
        do
        {
            // E.g. total 10000 with maxChunk 5788 gives fragments of 5788 and 4212, flagged first
            // then last. With total 0, the do-while still sends one empty fragment that is both
            // first and last.
            int chunk = Math.min(total - sent, maxChunk);
            boolean firstFragment = sent == 0;
            boolean lastFragment = sent + chunk == total;
            EncryptedPdu fragment = new EncryptedPdu(firstFragment, lastFragment, callId, connection.authContextId, connection.ntlm, total, message.getOpnum(), data, sent, chunk);

            sent += chunk;
            ((Buffer) connection.sigBuffer.buffer).clear();
            fragment.write(connection.sigBuffer);
            ((Buffer) connection.sigBuffer.buffer).flip();
            connection.transport.read(connection.sigBuffer.buffer);
        }
        while (sent < total);

        if (sink == null)
        {
            RpcPdu response;
            do
            {
                // Responses are taken strictly in order, so one belonging to another call id
                // aborts this call.
                response = (RpcPdu) connection.responseQueue.take();
                if (callId != response.header.callId)
                {
                    throw new RuntimeException();
                }
            }
            while (!response.writeFragment(connection, message));

        }
    }
}
