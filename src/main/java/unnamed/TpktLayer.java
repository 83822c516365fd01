/*
 * TPKT-level connection state: the lower transport, the send thread and its queue, and the CredSsp
 * authenticator. writeHeader fills in four header bytes in front of a payload and hands the framed
 * span to enqueue. enqueue puts it on sendQueue, which TpktSendThread drains onto lowerLayer.
 * shutdown stops these threads, then disconnects and drops the transport.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.util.concurrent.LinkedBlockingQueue;

public final class TpktLayer
{
    public TransportLayer lowerLayer;
    public RdpClientEngine socket;
    public TpktSendThread sendThread;
    public FastPathUpdateProcessor transport;
    public PublicKeyProvider config;
    public boolean connected;
    public boolean usesSslEngine;
    public final CertificateVerifier owner;
    public final TransportFactory factory;
    public RdpConnection listener;
    public final ReceivingBuffer buffer;
    public final CredSspAuthenticator reader;
    LinkedBlockingQueue sendQueue;

    public TpktLayer(TransportFactory factory, CertificateVerifier owner)
    {
        this.listener = null;
        this.sendQueue = new LinkedBlockingQueue();
        this.owner = owner;
        this.factory = factory;
        this.buffer = new ReceivingBuffer();
        this.reader = new CredSspAuthenticator();
    }

    /**
     * Requires sendThread to have been set; it is dereferenced without a check.
     */
    public final void shutdown()
    {
        if (DebugConfig.debugEnabled)
        {
            System.out.println("Entering TpktLayer.uninitialize");
        }

        this.sendThread.interrupt();
        CredSspAuthenticator authenticator;
        if ((authenticator = this.reader).writeThread != null)
        {
            authenticator.writeThread.interrupt();
        }

        if (authenticator.readThread != null)
        {
            authenticator.readThread.interrupt();
        }

        boolean joined = false;


        while (!joined)
        {
            try
            {
                // The send thread is joined before the queue is cleared, so no buffer is taken
                // after the clear.
                this.sendThread.join();
                this.sendQueue.clear();
                joined = true;
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }

        try
        {
            this.lowerLayer.disconnect();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Cleared references mean a later call using lowerLayer or sendThread fails until they are
        // set again.
        this.lowerLayer = null;
        this.config = null;
        this.sendThread = null;
    }

    /**
     * offset counts back from the end, so the span starts at capacity - offset and runs for length
     * bytes.
     */
    public final void enqueue(SendingBuffer buffer, int offset, int length) throws InterruptedException
    {
        ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - offset);
        ((Buffer) buffer.buffer).limit(buffer.buffer.position() + length);
        this.sendQueue.put(buffer.buffer);
    }

    public final void writeHeader(SendingBuffer buffer, int offset, int length) throws InterruptedException
    {
        // offsets count back from the end of the buffer
        int position = offset + 2;
        // The stored length includes the 4 header bytes. E.g. offset 10 and length 20 write 24 at
        // 12, then bytes at 13 and 14, and enqueue 24 bytes from offset 14.
        buffer.writeShortBE(position, length + 4);
        position += 1;
        buffer.writeByte(position, 0);
        position += 1;
        buffer.writeByte(position, 3);
        this.enqueue(buffer, position, length + position - offset);
    }
}
