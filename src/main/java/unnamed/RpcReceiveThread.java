/*
 * Background reader for an RpcConnection. It repeatedly fills the connection's receive buffer,
 * parses one PDU with the connection's ntlm context and reads its body. If a sink is registered
 * for the PDU's call id in pendingCalls, the stub goes to that sink. Otherwise the PDU is queued
 * on responseQueue, where RpcTransport.sendMessage takes it. Any IOException,
 * GeneralSecurityException or interrupt ends the loop.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.security.GeneralSecurityException;

final class RpcReceiveThread extends Thread
{
    private final WeakReference owner;

    RpcReceiveThread(RpcConnection connection)
    {
        super("RPC Runtime Receinving Thread");
        this.owner = new WeakReference(connection);
    }

    @Override
    public final void run()
    {
        if (DebugConfig.debugEnabled)
        {
            System.out.println("Starting RPC Runtime Receinving Thread");
        }

        // Resolved once at start; the local keeps the connection strongly reachable for as long as
        // the thread runs.
        RpcConnection connection = (RpcConnection) this.owner.get();

        try
        {
            while (true)
            {
                connection.transport.write(connection.recvBuffer.buffer);
                ((Buffer) connection.recvBuffer.buffer).flip();
                RpcPdu pdu = RpcPdu.parse(connection.recvBuffer, connection.ntlm);
                pdu.readPdu(connection.recvBuffer);
                // compact moves any bytes not yet parsed, such as the start of the next PDU, to
                // the front for the next fill.
                connection.recvBuffer.buffer.compact();
                ByteSink sink;
                // Same lock that sendMessage takes when it registers a sink, so a lookup never
                // runs alongside a put.
                synchronized (connection.pendingCalls)
                {
                    sink = (ByteSink) connection.pendingCalls.get(pdu.header.callId);
                }

                // replies to calls with a registered sink go straight to it
                if (sink != null)
                {
                    pdu.readStub(connection, sink);
                }
                else
                {
                    // sendMessage takes these in arrival order, both during bind and while waiting
                    // for a response.
                    connection.responseQueue.put(pdu);
                }
            }
        }
        catch (IOException e)
        {
            // The handler is optional; with or without it the thread ends after this.
            if (connection.errorHandler != null)
            {
                connection.errorHandler.reportException(e);
            }

            if (DebugConfig.debugEnabled)
            {
                e.printStackTrace(System.out);
            }
        }
        catch (GeneralSecurityException e)
        {
            if (connection.errorHandler != null)
            {
                connection.errorHandler.reportException(e);
            }

            if (DebugConfig.debugEnabled)
            {
                e.printStackTrace(System.out);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the thread without notifying the error handler.
            if (DebugConfig.debugEnabled)
            {
                e.printStackTrace(System.out);
            }
        }

        if (DebugConfig.debugEnabled)
        {
            System.out.println("Finishing RPC Runtime Receinving Thread");
        }
    }
}
