/*
 * OutputStream that forwards each write straight to the RPC client as one send for the given
 * session, with no buffering. The single-byte write reuses a one-element array, so each byte
 * becomes its own send.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class PipeOutputStream
    extends OutputStream
{
    private byte[] singleByte = new byte[1];
    private RpcClient connection;
    private TsgSessionState session;        

    public PipeOutputStream(final RpcClient connection,
                            final TsgSessionState session)
    {
        this.connection = connection;
        this.session = session;
    }

    @Override
    public final void write(final int b)
        throws IOException
    {
        this.singleByte[0] = (byte)b;
        this.write(this.singleByte, 0, 1);
    }
    @Override
    public final void write(final byte[] sourceBuffer, final int offset,
                            final int length)
        throws IOException
    {
        if (sourceBuffer == null)
            throw new java.lang.NullPointerException();

        // Rejects ranges outside the array, including an offset + length that overflows to a
        // negative int.
        if (offset < 0 ||
            (offset > sourceBuffer.length) ||
            length < 0 ||
            (offset + length) > sourceBuffer.length || 
            (offset + length) < 0)
            throw new IndexOutOfBoundsException();

        // An empty write sends nothing to the connection.
        if (length == 0)
            return;

        final int error;

        try
        {
            // Each write is one RPC send; a non-zero result is raised through throwError.
            error = connection.send(session, sourceBuffer, offset, length);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // An interrupt during the send is rethrown as an IOException that carries only the
            // message.
            throw new IOException(e.getMessage());
        }

        if (error != 0) TsgProvider.throwError(error);
    }
}
