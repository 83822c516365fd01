package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Base of the static virtual channels. The server gives each channel its id in the network data,
 * chunks of a message arrive with a CHANNEL_PDU_HEADER and are joined here before the channel
 * parses them, and messages sent are cut into chunks of at most 1600 bytes.
 */
public abstract class ChannelBase
{
    /**
     * CHANNEL_CHUNK_LENGTH: the largest chunk a client sends.
     */
    private static final int CHUNK_LENGTH = 1600;

    final RdpLayer layer;
    /**
     * Bulk decompressor of this channel's data. It keeps its own history, apart from the one of
     * the slow-path and fast-path updates; null when compression is off.
     */
    final SecurityLayer decoder;
    /**
     * Server-assigned MCS channel id.
     */
    int channelId;

    private ReceivingBuffer pending;
    private int pendingLength;

    public ChannelBase(RdpLayer layer, SecurityLayer bulk)
    {
        this.layer = layer;
        this.decoder = bulk != null ? new SecurityLayer(new SecurityHandler()) : null;
    }

    public abstract String getName();

    /**
     * CHANNEL_DEF options sent in the client network data.
     */
    public abstract int getOptions();

    /**
     * Called with one whole message of the channel.
     */
    protected abstract void handleChannelPdu(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException;

    /**
     * Called for each chunk. A message in one chunk goes straight on; otherwise the chunks are
     * gathered into a buffer of totalLength bytes, which a first chunk starts anew and the last
     * one hands on.
     */
    protected void receive(boolean first, boolean last, int totalLength, ReceivingBuffer buffer, int offset, int length)
            throws RdplibException, InterruptedException
    {
        if (first && last)
        {
            handleChannelPdu(buffer, offset, length);
            return;
        }

        if (first)
        {
            this.pending = new ReceivingBuffer(new byte[totalLength]);
            this.pendingLength = 0;
        }

        // a chunk without the first one of its message is dropped
        if (this.pending == null)
            return;

        System.arraycopy(buffer.buffer.array(), offset, this.pending.buffer.array(), this.pendingLength, length);
        this.pendingLength += length;

        if (last)
        {
            ReceivingBuffer message = this.pending;
            int messageLength = this.pendingLength;
            this.pending = null;
            this.pendingLength = 0;
            handleChannelPdu(message, 0, messageLength);
        }
    }

    /**
     * Sends the message that starts at capacity - pos of buf and is len bytes long, each chunk
     * with its CHANNEL_PDU_HEADER in a buffer of its own.
     */
    final void sendData(SendingBuffer buf, int pos, int len, boolean showProtocol) throws RdplibException, InterruptedException
    {
        byte[] data = buf.buffer.array();
        int start = buf.buffer.capacity() - pos;
        int sent = 0;

        do
        {
            int chunkLength = Math.min(CHUNK_LENGTH, len - sent);

            ChannelPduHeader header = new ChannelPduHeader();
            header.length = len;
            header.flags = (sent == 0 ? 1 : 0) | (sent + chunkLength == len ? 2 : 0) | (showProtocol ? 0x10 : 0);

            SendingBuffer chunk = SendingBuffer.allocate(chunkLength + 8);
            int p = chunkLength;
            chunk.writeBytesRange(p, data, start + sent, chunkLength);
            p += 4;
            chunk.writeIntLE(p, header.flags);
            p += 4;
            chunk.writeIntLE(p, header.length);

            this.layer.encryptAndSend(this.channelId, chunk, p, p, 0);
            sent += chunkLength;
        }
        while (sent < len);
    }
}
