/*
 * Both transports here treat a ByteBuffer's position-to-limit range as the data. TlsTransportLayer
 * wraps another TransportLayer, so layers can stack.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Common interface for network transport layers.
 */
public interface TransportLayer
{
    void connect() throws RdplibException, IOException, InterruptedException;

    void disconnect() throws IOException, InterruptedException;

    void receive(ByteBuffer byteBuffer) throws IOException, InterruptedException;

    void send(ByteBuffer byteBuffer) throws IOException, InterruptedException;

    String getHost();

    int getPort();
}
