/*
 * Adapts OutputStream writes to TpktLayer.lowerLayer.send, wrapping the caller's array in a
 * ByteBuffer. These writes call send directly rather than going through sendQueue and the send
 * thread.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class TpktOutputStream extends OutputStream
{
    private TpktLayer layer;
    private byte[] singleByte;

    public TpktOutputStream(TpktLayer layer)
    {
        super();
        this.singleByte = new byte[1];
        this.layer = layer;
    }

    @Override
    public final void write(int value) throws IOException
    {
        this.singleByte[0] = (byte) value;
        // A single byte goes through the array path, one byte long.
        this.write(this.singleByte, 0, 1);
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);

        try
        {
            this.layer.lowerLayer.send(buffer);
        }
        catch (InterruptedException e)
        {
            // The interrupt is rethrown as an IOException carrying only its message.
            throw new IOException(e.getMessage());
        }
    }
}
