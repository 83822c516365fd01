package unnamed;

final class PacketTypeResponse implements PduElement
{
    public int flags;
    private byte[] data;

    @Override
    public final void write(final RpcBuffer buffer)
    {
        throw new RuntimeException();
    }
    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        this.flags = buffer.readInt();
        buffer.readInt();
        final int hasData = buffer.readInt();

        final int size;
        // The size field is present only when the data pointer is set.
        if (hasData != 0)
            size = buffer.readInt();
        else
            size = 0;

        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();

        // The array count is repeated ahead of the data and must equal size, so it is 0 when there
        // is no data.
        final int size2 = buffer.readInt();

        if (size2 != size)
            throw new ParseException2(
                "Incorrect data length while decoding " +
                "TSG_PACKET_TYPE_RESPONSE");

        if (hasData != 0)
        {
            // Bounding by the remaining bytes keeps a bad length from allocating a large array.
            if (size < 0 || size > buffer.buffer.remaining())
                throw new ParseException2(
                    "Incorrect data length while decoding " +
                    "TSG_PACKET_TYPE_RESPONSE");

            this.data = new byte[size];
            buffer.readBytes(this.data, size);
        }
    }
}
