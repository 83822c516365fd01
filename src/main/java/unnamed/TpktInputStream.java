/*
 * Adapts TpktLayer.lowerLayer.receive to InputStream by wrapping the caller's array in a
 * ByteBuffer and counting what was filled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class TpktInputStream extends InputStream
{
    private TpktLayer layer;
    private byte[] singleByte;

    public TpktInputStream(TpktLayer layer)
    {
        super();
        this.singleByte = new byte[1];
        this.layer = layer;
    }

    @Override
    public final int read() throws IOException
    {
        // The count is ignored, and the byte in singleByte is returned as 0 to 255.
        this.read(this.singleByte, 0, 1);
        return this.singleByte[0] & 255;
    }

    @Override
    public final int read(byte[] data, int offset, int length) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);

        try
        {
            this.layer.lowerLayer.receive(buffer);
        }
        catch (InterruptedException e)
        {
            // The interrupt is rethrown as an IOException carrying only its message.
            throw new IOException(e.getMessage());
        }

        // Bytes filled, e.g. length 10 with 3 still remaining gives 7.
        return length - buffer.remaining();
    }
}
