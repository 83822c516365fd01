/*
 * Background thread for the IN channel. It opens the HTTP connection, sends an authenticated
 * RPC_IN_DATA request header, hands the socket's output stream to the InChannel and wakes the
 * waiting sender. It then blocks reading the server's response and fails on any status other than
 * 200. Errors go to the channel's listener, and on every exit path the connection is closed and
 * openLock notified again.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;

final class InChannelThread extends Thread {

    /**
     * Held weakly, so this thread does not by itself keep the channel reachable; run()
     * dereferences it once at start.
     */
    private final WeakReference channelRef;

    InChannelThread(InChannel channel) {
        super("IN Channel Thread");

        this.channelRef = new WeakReference(channel);
    }

    @Override
    public final void run() {

        InChannel channel = (InChannel) this.channelRef.get();

        try {

            HttpRequest request = new BasicHttpRequest("RPC_IN_DATA",
                    channel.uri.getPath() + "?" + channel.uri.getQuery(),
                    HttpVersion.HTTP_1_1);
            request.addHeader("Cache-Control", "no-cache");
            request.addHeader("Connection", "Keep-Alive");
            request.addHeader("Pragma", "ResourceTypeUuid=" + channel.serverName);
            request.addHeader("Accept", "application/rpc");
            request.addHeader("User-Agent", "MSRPC");
            request.addHeader("Content-Length", "0");
            request.addHeader("Host", channel.uri.getHost());

            // The socket is opened before authenticate runs, using fields inherited from
            // HttpTunnelConnection.
            channel.connectionOperator.openConnection(channel.connection, channel.targetHost, null, channel.httpContext, channel.httpParams);

            // Authentication runs while Content-Length is still 0; the large value replaces it
            // only afterwards.
            channel.authenticate(request);

            /*
             * the IN channel request announces a fixed 1 GiB Content-Length
             */
            request.setHeader("Content-Length", "1073741824");

            // Only the header is sent; InChannel writes the body later through outputStream.
            channel.connection.sendRequestHeader(request);
            channel.connection.flush();

            // The raw socket stream lets PDUs be written directly as the announced request body.
            channel.outputStream = channel.connection.getSocket().getOutputStream();

            // This first notification releases startInChannelThread now that outputStream is set.
            synchronized (channel.openLock) {
                channel.openLock.notifyAll();
            }

            // Set when the opener was interrupted while waiting, because it then interrupts this
            // thread.
            if (isInterrupted()) {
                throw new InterruptedException();
            }

            // Blocks for as long as the server holds back its response, keeping this thread alive
            // while PDUs flow on the output stream.
            HttpResponse response = channel.connection.receiveResponseHeader();
            channel.connection.receiveResponseEntity(response);

            /*
             * drain the response entity
             */
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }

            // The status is checked only after draining; a non-200 reply becomes an IOException
            // passed to the listener.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("IN channel request failed: " + response.getStatusLine());
            }

        } catch (Exception e) {
            // Errors go to the channel's own listener, but only when one is set.
            if (channel.listener != null) {
                channel.listener.notifyError(e);
            }
        } finally {

            try {
                // Closing the connection also ends the request body that InChannel writes through
                // outputStream.
                channel.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            /*
             * wake a thread that may still be waiting for the channel to open
             */
            synchronized (channel.openLock) {
                channel.openLock.notifyAll();
            }
        }
    }


}
