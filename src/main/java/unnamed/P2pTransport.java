/*
 * Carries the byte stream over a connection from a P2pProvider. connect must run first: it waits
 * for a connected network, opens the connection and blocks until a listener reports success or
 * failure. Only after that are the streams used by receive and send created. getHost and getPort
 * return an empty string and 0 until a connection object exists.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.Connection;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class P2pTransport
        implements TransportLayer
{
    private final P2pProvider provider;
    private final String address;
    private final NetworkWaiter waiter;
    private Connection connection;
    private InputStream input;
    private OutputStream output;

    public P2pTransport(P2pProvider paramP2pProvider, String paramString, NetworkWaiter paramNetworkWaiter)
    {
        this.provider = paramP2pProvider;
        this.address = paramString;
        this.waiter = paramNetworkWaiter;
    }

    @Override
    public final void connect()
            throws IOException, InterruptedException
    {
        this.waiter.waitForConnection();
        this.connection = new Connection(this.provider);
        Object localObject1 = new Object();
        int[] arrayOfInt = new int[1];
        String[] arrayOfString = new String[1];
        // The lock object, the one-element state array and the message array are shared with the
        // listener, which fills them from its callbacks while this thread waits on the lock.
        ParsedValue localParsedValue = new ParsedValue(localObject1, arrayOfInt, arrayOfString);
        try
        {
            this.connection.addListener(localParsedValue);
            this.connection.openConnection(this.address);
            synchronized (localObject1)
            {
                // The listener sets the state to 1 on success or 2 on failure
                while ((arrayOfInt[0] != 1) && (arrayOfInt[0] != 2))
                    try
                    {
                        localObject1.wait();
                    }
                    catch (InterruptedException localInterruptedException)
                    {
                        throw new IOException(localInterruptedException.getMessage());
                    }
                if (arrayOfInt[0] == 2)
                    throw new IOException(arrayOfString[0]);
            }
        }
        finally
        {
            // The listener is removed whether the open succeeded, failed or was interrupted, so it
            // never outlives this call.
            this.connection.removeListener(localParsedValue);
        }
        this.input = new DataInputStream(this.connection.getInputStream());
        this.output = new DataOutputStream(this.connection.getOutputStream());
    }

    @Override
    public final void disconnect()
    {
        if (this.connection != null)
            this.connection.close();
    }

    @Override
    public final String getHost()
    {
        return this.connection != null ? this.connection.getServerHostname() : "";
    }

    @Override
    public final int getPort()
    {
        return this.connection != null ? this.connection.getServerPort() : 0;
    }

    @Override
    public final void receive(ByteBuffer paramByteBuffer)
            throws IOException
    {
        // Reads into the buffer's backing array, so the buffer must be array-backed. One read may
        // return fewer bytes than remain, and the position advances only by the count read. The
        // position update goes through a Buffer cast so that Buffer.position(int) is called rather
        // than the covariant ByteBuffer override that older runtimes lack.
        int i = this.input.read(paramByteBuffer.array(), paramByteBuffer.position(), paramByteBuffer.remaining());
        if (i < 0)
            throw new IOException("The server closed the connection");
        ((Buffer) paramByteBuffer).position(i + paramByteBuffer.position());
    }

    @Override
    public final void send(ByteBuffer paramByteBuffer)
            throws IOException
    {
        // Writes everything between position and limit, flushes, then marks the buffer as fully
        // consumed.
        this.output.write(paramByteBuffer.array(), paramByteBuffer.position(), paramByteBuffer.remaining());
        this.output.flush();
        ((Buffer) paramByteBuffer).position(paramByteBuffer.limit());
    }
}
