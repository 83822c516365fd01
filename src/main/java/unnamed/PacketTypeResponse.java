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

        // The size field is always present, also when the data pointer is null.
        final int size = buffer.readInt();

        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();

        // The array count is repeated ahead of the data and must equal size; without data there
        // is no array.
        final int size2 = hasData != 0 ? buffer.readInt() : size;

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
