/*
 * Server-to-client half of the tunnel. openOutChannel sends RPC_OUT_DATA with a small handshake
 * PDU and validates the server's two reply PDUs. It copies the announced receive window and
 * timeout onto the transport's active IN channel and starts a thread running receiveLoop.
 * receiveLoop reads each fragment's 10-byte prefix, hands type 0x14 PDUs to the transport, and
 * pushes every other fragment into ringBuffer. readBytes is the consumer side, pulling one whole
 * fragment out of the ring into a caller's ByteBuffer. A successor connection reuses the same
 * ring.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.Credentials;
import org.apache.http.message.BasicHttpRequest;

public final class OutChannel extends HttpTunnelConnection {

    /**
     * Assigned after the handshake, by openOutChannel or by the successor thread, and read by
     * receiveLoop.
     */
    InputStream inputStream;

    /**
     * Assigned only by OutChannelSuccessorThread; openOutChannel keeps its output stream in a
     * local variable.
     */
    OutputStream outStream;

    /**
     * Fragments wait here until readBytes takes them. The 32768-byte array bounds the largest
     * fragment receiveLoop accepts, and the ring is shared by the original and successor
     * connections.
     */
    final RingBuffer ringBuffer = new RingBuffer();

    private final UUID sessionId2 = UUID.randomUUID();

    OutChannel(String serverName, RpcHttpTransport transport, UUID sessionId, URI uri, Credentials credentials, ErrorNotifier listener, ConnectionFailureCallback connectionFailureCallback) {
        super(serverName, transport, credentials, uri, sessionId, listener, connectionFailureCallback);
    }

    /**
     * Builds the request with Content-Length 0; openOutChannel replaces it with the PDU size, and
     * the successor thread sets 120.
     */
    final HttpRequest createOutRequest() {

        HttpRequest request = new BasicHttpRequest("RPC_OUT_DATA",
                this.uri.getPath() + "?" + this.uri.getQuery(),
                HttpVersion.HTTP_1_1);
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("Connection", "Keep-Alive");
        request.addHeader("Pragma", "ResourceTypeUuid=" + this.serverName + ", SessionId=" + this.sessionId2.toString());
        request.addHeader("Accept", "application/rpc");
        request.addHeader("User-Agent", "MSRPC");
        request.addHeader("Content-Length", "" + 0);
        request.addHeader("Host", this.uri.getHost());

        return request;
    }

    /**
     * Must finish before receiveLoop starts, because it leaves inputStream just past the two reply
     * PDUs, at a fragment boundary. Checked exceptions escape undeclared through sneakyThrow, and
     * an HttpException is first turned into an IOException.
     */
    final void openOutChannel() {

        try {
            try {
                HttpRequest request = createOutRequest();

                this.connectionOperator.openConnection(this.connection, this.targetHost, null, this.httpContext, this.httpParams);

                // Authentication runs while Content-Length is still 0; the real size is set once
                // the PDU is built.
                authenticate(request);

                ByteWriter buffer = new ByteWriter();
                ConnectionPdu pdu = new ConnectionPdu(this.connectionId, this.sessionId);
                int size = 0;
                size = pdu.receiveWindowSize.write(buffer, size);
                size = pdu.b1Cookie.write(buffer, size);
                size = pdu.a1Cookie.write(buffer, size);
                size = PduFields.COMMON.write(buffer, size);
                pdu.header.length = size + 20;
                pdu.header.flags = 0;
                // Four items were written: the receive window, two cookies and the common block.
                pdu.header.commandCount = 4;
                size = pdu.header.write(buffer, size);

                // Size now includes the header, so the request body is exactly this one PDU.
                request.setHeader("Content-Length", "" + size);

                this.connection.sendRequestHeader(request);
                this.connection.flush();

                OutputStream outputStream = this.connection.getSocket().getOutputStream();

                // Sent on the raw socket after the header flush, as the request body.
                outputStream.write(buffer.buffer.array(), buffer.buffer.capacity() - size, size);
                outputStream.flush();

                // Only the status line and headers are read; the rest stays on the socket for the
                // PDU reads below.
                HttpResponse response = this.connection.receiveResponseHeader();

                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new IOException("OUT channel request failed: " + response.getStatusLine());
                }

                this.inputStream = this.connection.getSocket().getInputStream();

                // First reply, CONN/A3: flags 0 and exactly one command, of type 2.
                PduHeader4 header = new PduHeader4();
                header.read(this.inputStream);
                if (header.flags != 0) {
                    throw new ParseException2("CONN/A3 RTS PDU has incorrect flags: " + header.flags);
                }

                if (header.commandCount != 1) {
                    throw new ParseException2("CONN/A3 RTS PDU has incorrect number of commands: " + header.commandCount);
                }

                Command command1 = Command.readCommand(this.inputStream);
                if (command1.getType() != 2) {
                    throw new ParseException2("CONN/A3 RTS PDU does not contain an expected ConnectionTimeout command");
                }

                command1.read(this.inputStream);
                int version = ((ProtocolVersionCommand)command1).version;

                // Second reply, CONN/C2: flags 0 and three commands in a fixed order, types 6, 0
                // and 2.
                PduHeader4 header2 = new PduHeader4();
                header2.read(this.inputStream);
                if (header2.flags != 0) {
                    throw new ParseException2("CONN/C2 RTS PDU has incorrect flags: " + header2.flags);
                }

                if (header2.commandCount != 3) {
                    throw new ParseException2("CONN/C2 RTS PDU has incorrect number of commands: " + header2.commandCount);
                }

                Command command2 = Command.readCommand(this.inputStream);
                if (command2.getType() != 6) {
                    throw new ParseException2("CONN/C2 RTS PDU does not contain an expected Version command");
                }

                // The type 6 payload is read only to move the stream to the next command.
                command2.read(this.inputStream);

                Command command3 = Command.readCommand(this.inputStream);
                if (command3.getType() != 0) {
                    throw new ParseException2("CONN/C2 RTS PDU does not contain an expected ReceiveWindowSize command");
                }

                command3.read(this.inputStream);
                ReceiveWindowSizeCommand command4 = (ReceiveWindowSizeCommand) command3;
                // The server's receive window goes to the transport's active IN channel, which
                // stores it in both of its window fields.
                this.transport.activeChannel.setWindowSize(command4.receiveWindowSize);

                Command command5 = Command.readCommand(this.inputStream);
                if (command5.getType() != 2) {
                    throw new ParseException2("CONN/C2 RTS PDU does not contain an expected ConnectionTimeout command");
                }

                command5.read(this.inputStream);
                ProtocolVersionCommand command6 = (ProtocolVersionCommand) command5;
                // The value of the type 2 command, read through the version field of its class,
                // becomes the IN channel's connectionTimeout.
                this.transport.activeChannel.connectionTimeout = command6.version;

                // The receive thread starts only after both replies parse, so receiveLoop begins
                // at the next fragment.
                this.receiverThread = new OutChannelOriginalThread(this);
                this.receiverThread.start();

            } catch (HttpException e) {
                // The HttpException's full stack trace text becomes the new IOException's message.
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                throw new IOException(writer.toString());
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the surrounding throw just makes the end of the method
            // unreachable for flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts a thread that opens a new OUT connection carrying replacementId and then runs
     * receiveLoop on it, feeding the same ringBuffer.
     */
    final void startSuccessorChannel(UUID replacementId) {

        this.receiverThread = new OutChannelSuccessorThread(this, replacementId);
        this.receiverThread.start();
    }

    /**
     * Repeats until the ring closes: read a 10-byte prefix, check the fragment length, then either
     * copy the whole fragment into the ring or pass it to the transport. Because each drainTo
     * blocks while the ring lacks room, a slow reader stalls socket reads here.
     */
    final void receiveLoop() {

        try {
            int fragLength;
            byte[] headerBuffer = null;

            BufferedCopyWriter writer = new BufferedCopyWriter(this.ringBuffer);

            StreamTransfer transfer = new StreamTransfer(this.ringBuffer, this.inputStream);

            while (true) {

                if (this.ringBuffer.isClosed()) {
                    break;
                }

                int left;
                // After the first pass headerBuffer stays 10 bytes long and is reused; either way
                // exactly 10 bytes are read.
                if (headerBuffer != null && headerBuffer.length >= 10) {
                    left = 10;
                } else {
                    headerBuffer = new byte[10];
                    left = 10;
                }

                // Fills the prefix across short reads, each one starting where the last stopped:
                // after a 4-byte read the next reads 6 bytes at index 4. EOF closes the ring,
                // which ends this loop and the outer one.
                while (left > 0 && !this.ringBuffer.isClosed()) {
                    int read = this.inputStream.read(headerBuffer, headerBuffer.length - left, left);
                    if (read < 0) {
                        this.ringBuffer.close();
                    } else {
                        left -= read;
                    }
                }

                if (this.ringBuffer.isClosed()) {
                    break;
                }

                // Byte 2 of the prefix holds the PDU type.
                byte type = headerBuffer[2];
                // Little-endian length from bytes 8 and 9: 0x48 then 0x00 gives 72.
                fragLength = (0xff & headerBuffer[8]) | ((0xff & headerBuffer[9]) << 8);

                // A fragment under 10 bytes cannot hold the prefix already read. One over 32768
                // could never fit, since drainTo waits for its whole length to be free.
                if (fragLength < 10 || fragLength > this.ringBuffer.data.length) {
                    throw new IOException("Invalid PDU fragment length: " + fragLength);
                }

                // PDUs of type 0x14 go to the transport, all others are copied into the ring buffer
                if (type != 0x14) {

                    // The prefix goes into the ring first from headerBuffer, then the body
                    // straight from the stream, so the ring receives the fragment's bytes in
                    // order.
                    writer.bytes = headerBuffer;
                    writer.offset = 0;
                    this.ringBuffer.drainTo(writer, 10);
                    this.ringBuffer.drainTo(transfer, fragLength - 10);

                    // A close during either copy ends the loop.
                    if (this.ringBuffer.isClosed()) {
                        break;
                    }

                } else {
                    // The next iteration reads a fresh 10-byte prefix, so processPdu must leave
                    // the stream at the start of the following fragment.
                    CommandReader reader = new CommandReader(headerBuffer, this.inputStream);
                    this.transport.processPdu(reader, this);
                }
            }
        } catch (IOException e) {
            // IOExceptions, including the fragment length check, go to the transport's error
            // listener rather than the channel's.
            if (this.transport.errorListener != null) {
                this.transport.errorListener.notifyError(e);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The connection is closed on every exit, but the ring is closed only when EOF or
            // another caller closed it.
            try {
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies exactly one fragment from the ring into buffer's backing array at its position, first
     * the 10-byte prefix and then length - 10 body bytes. It advances the position and returns 0,
     * or -1 once the ring is closed and empty. Indexing buffer.array() by position assumes an
     * array offset of 0.
     */
    public final int readBytes(final ByteBuffer buffer) throws InterruptedException, ParseException2 {

        // Single-element arrays receive the ring's free space and byte total from each read call.
        int[] availableOut = new int[1];
        int[] totalOut = new int[1];

        int left = 10;
        final int start = buffer.position();
        while (left > 0) {

            int read = this.ringBuffer.read(buffer.array(), buffer.position(), left, availableOut, totalOut);
            if (read < 0) {
                return -1;
            }

            ((Buffer) buffer).position(buffer.position() + read);

            left -= read;
        }

        // The same little-endian length as in receiveLoop, taken from the prefix just copied at
        // start.
        left = (0xff & buffer.array()[start + 8]) | ((0xff & buffer.array()[start + 9]) << 8);
        // The body must fit after the prefix: for a length of 72, at least 62 bytes must remain in
        // the buffer.
        if (left < 10 || left - 10 > buffer.remaining()) {
            throw new ParseException2("Invalid PDU fragment length: " + left);
        }
        left -= 10;
        while (left > 0) {

            int read = this.ringBuffer.read(buffer.array(), buffer.position(), left, availableOut, totalOut);
            if (read < 0) {
                return -1;
            }

            ((Buffer) buffer).position(buffer.position() + read);

            left -= read;
        }

        // Once a fragment leaves more than 16384 of the ring's 32768 bytes free, the free space
        // and the ring's running total go to handleFlowControlAck, wrapped with sessionId.
        if (availableOut[0] > 16384) {
            FlowControlAckWithDestinationPdu pdu = new FlowControlAckWithDestinationPdu(this.sessionId, availableOut[0], totalOut[0]);
            this.transport.handleFlowControlAck(pdu);
        }

        return 0;
    }

    /*
     * rethrows checked exceptions without declaring them
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the Throwable is rethrown unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }


}
