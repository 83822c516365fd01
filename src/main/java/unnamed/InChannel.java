/*
 * Client-to-server half of an HTTP-tunnelled RPC connection: a helper thread sends an RPC_IN_DATA
 * header announcing a 1 GiB body, and this object then streams PDUs into that body. The echo and
 * association sends start that thread and wait for outputStream; sendPdu relies on one of them
 * having run first. bytesSent grows with every send and drives the channel switch.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.UUID;

import org.apache.http.auth.Credentials;

final class InChannel extends HttpTunnelConnection {

    OutputStream outputStream;

    /**
     * Set by OutChannel.openOutChannel from the CONN/C2 timeout command.
     */
    int connectionTimeout;

    int windowSize;

    int pendingWindowSize;

    int pendingCount;

    int bytesSent;

    /**
     * sendPdu holds this lock so that one caller's write, count update and limit check finish
     * before another caller's begin.
     */
    final Object writeLock = new Object();

    final Object stateLock = new Object();

    /**
     * startInChannelThread waits on this lock; InChannelThread notifies once outputStream is set
     * and again when it exits.
     */
    final Object openLock = new Object();

    private final UUID channelUuid;

    public InChannel(String serverName, RpcHttpTransport transport, UUID sessionId, UUID channelUuid, URI uri, Credentials credentials, ErrorNotifier listener, ConnectionFailureCallback connectionFailureCallback) {
        super(serverName, transport, credentials, uri, sessionId, listener, connectionFailureCallback);
        this.channelUuid = channelUuid;
    }

    public final void setWindowSize(int windowSize) {

        this.windowSize = windowSize;
        this.pendingWindowSize = windowSize;
    }

    public final void sendEchoRequest() throws IOException, InterruptedException {

        // This must come first: the write below uses outputStream, which only the thread assigns.
        this.startInChannelThread();

        ByteWriter buffer = new ByteWriter();

        ChannelSetupPdu pdu = new ChannelSetupPdu(this.connectionId, this.sessionId, this.channelUuid);

        int size = 0;
        size = pdu.clientCookie.write(buffer, size);
        size = pdu.keepAliveInterval.write(buffer, size);
        size = pdu.receiveWindow.write(buffer, size);
        size = pdu.b2Cookie.write(buffer, size);
        size = pdu.a2Cookie.write(buffer, size);
        size = PduFields.COMMON.write(buffer, size);
        // Six items were written, the common block among them, and the 20 header bytes are added
        // to their size.
        pdu.header.length = size + 20;
        pdu.header.flags = 0;
        pdu.header.commandCount = 6;
        size = pdu.header.write(buffer, size);

        // the PDU is built backwards and ends at the end of the buffer
        this.outputStream.write(buffer.buffer.array(), buffer.buffer.capacity() - size, size);
        this.bytesSent += size;
        this.outputStream.flush();
    }

    public final void sendAssociationRequest(UUID associationGroupId) throws IOException, InterruptedException {

        this.startInChannelThread();

        ByteWriter buffer = new ByteWriter();

        // The argument order puts connectionId in the interface cookie, the group id in the
        // transfer cookie and sessionId in the context cookie.
        AssociationRequest pdu = new AssociationRequest(this.connectionId, associationGroupId, this.sessionId);

        int size = 0;
        size = pdu.contextRef.write(buffer, size);
        size = pdu.transferRef.write(buffer, size);
        size = pdu.ifaceRef.write(buffer, size);
        size = PduFields.COMMON.write(buffer, size);
        pdu.header.length = size + 20;
        pdu.header.flags = 4;
        pdu.header.commandCount = 4;
        size = pdu.header.write(buffer, size);

        this.outputStream.write(buffer.buffer.array(), buffer.buffer.capacity() - size, size);
        this.bytesSent += size;
        this.outputStream.flush();

    }

    /**
     * Holding openLock across start() and wait() means the thread's notifyAll, which needs the
     * same lock, cannot run before wait() releases it, so the wake-up is not lost. On interruption
     * the receiver is interrupted too.
     */
    private void startInChannelThread() throws InterruptedException {

        this.receiverThread = new InChannelThread(this);
        synchronized (this.openLock) {
            try {
                this.receiverThread.start();

                this.openLock.wait();
                // A failing thread reports its error (which interrupts this thread) and then
                // notifies; wait() may return normally for both, with outputStream still null.
                if (Thread.interrupted())
                    throw new InterruptedException();
            } catch (InterruptedException e) {

                this.receiverThread.interrupt();

                throw e;
            }
        }
    }

    /**
     * Serializes outside the lock, then writes, counts and checks the limit under writeLock, so
     * PDUs from concurrent callers do not interleave on the stream.
     */
    public final void sendPdu(PduWriter pdu) throws IOException, InterruptedException {

        ByteWriter buffer = new ByteWriter();
        int size = pdu.write(buffer);
        synchronized (this.writeLock) {

            this.outputStream.write(buffer.buffer.array(), buffer.buffer.capacity() - size, size);
            this.outputStream.flush();

            this.bytesSent += size;

            this.sendWindowAckIfNeeded();
        }
    }

    /**
     * Runs under writeLock after each sendPdu write; the threshold leaves 8192 bytes of the
     * 1073741824 announced.
     */
    final void sendWindowAckIfNeeded() throws IOException, InterruptedException {

        // switch channels shortly before the announced 1 GiB Content-Length is used up
        if (this.bytesSent > 1073733632) {

            this.transport.switchToAlternateChannel(this.sessionId);
        }
    }


}
