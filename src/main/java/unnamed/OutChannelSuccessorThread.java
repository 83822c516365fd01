/*
 * Opens a replacement OUT connection on a background thread. It sends RPC_OUT_DATA with a
 * five-command PDU carrying the new id, requires a 200 reply, swaps in the new socket's input
 * stream and runs receiveLoop into the shared ring. Failures are printed and passed to the
 * channel's listener, and the connection is closed on every exit.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

final class OutChannelSuccessorThread extends Thread {

    private WeakReference channelRef;

    /**
     * Holds the replacementId passed to startSuccessorChannel, not the channel's own sessionId.
     */
    private UUID sessionId;

    OutChannelSuccessorThread(OutChannel channel, UUID sessionId) {
        super("OUT Channel Successor Thread");

        this.channelRef = new WeakReference(channel);
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {

        OutChannel channel = (OutChannel) this.channelRef.get();

        try {
            HttpRequest request = channel.createOutRequest();

            channel.connectionOperator.openConnection(channel.connection, channel.targetHost, null, channel.httpContext, channel.httpParams);

            channel.authenticate(request);

            ByteWriter buffer = new ByteWriter();
            // The argument order puts connectionId in the interface cookie, this thread's id in
            // the transfer cookie and the channel's sessionId in the context cookie.
            ConnectionRequest pdu = new ConnectionRequest(channel.connectionId, this.sessionId, channel.sessionId);
            int size = 0;
            size = pdu.receiveWindow.write(buffer, size);
            size = pdu.contextRef.write(buffer, size);
            size = pdu.transferRef.write(buffer, size);
            size = pdu.ifaceRef.write(buffer, size);
            size = PduFields.COMMON.write(buffer, size);
            pdu.header.length = size + 20;
            pdu.header.flags = 4;
            // Five items were written: the receive window, three cookies and the common block; the
            // flags are 4, as in the association request.
            pdu.header.commandCount = 5;
            size = pdu.header.write(buffer, size);

            // A fixed 120 is announced here, whereas openOutChannel announces its computed size.
            request.setHeader("Content-Length", "120");

            channel.connection.sendRequestHeader(request);
            channel.connection.flush();

            channel.outStream = channel.connection.getSocket().getOutputStream();

            channel.outStream.write(buffer.buffer.array(), buffer.buffer.capacity() - size, size);
            channel.outStream.flush();

            // Only the headers are read; the rest of the socket data is left for receiveLoop.
            HttpResponse response = channel.connection.receiveResponseHeader();

            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("Replacement OUT channel request failed: " + response.getStatusLine());
            }

            // receiveLoop reads from inputStream, so the new stream has to be in place before the
            // call below.
            channel.inputStream = channel.connection.getSocket().getInputStream();

            // Runs on this thread until the ring closes; receiveLoop reports its own IOExceptions
            // to the transport's listener, so the catch below mainly covers the handshake.
            channel.receiveLoop();

        } catch (HttpException e) {
            // Failures are printed and, as on the IN channel, reported to the listener.
            e.printStackTrace();
            if (channel.listener != null) {
                channel.listener.notifyError(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (channel.listener != null) {
                channel.listener.notifyError(e);
            }
        } catch (Exception e) {
            // Also catches the RdplibException that authenticate() throws undeclared.
            e.printStackTrace();
            if (channel.listener != null) {
                channel.listener.notifyError(e);
            }
        } finally {
            try {
                channel.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
