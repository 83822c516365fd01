package unnamed;

/**
 * CHANNEL_PDU_HEADER in front of each static virtual channel chunk: the total length of the
 * message and the chunk flags (first 0x1, last 0x2, show protocol 0x10, compression bits).
 */
public final class ChannelPduHeader
{
    public int length;
    public int flags;
}
