/*
 * Version-capabilities packet with a fixed header, a capability list and three short version
 * fields. The constructor presets the header ids that read later requires and write emits. read
 * aligns to four bytes, checks the header, requires a non-null list pointer and equal leading and
 * trailing counts, then decodes each capability in turn. write emits the same layout without the
 * alignment step.
 */
package unnamed;

public final class VersionCaps implements PduElement
{
    public TsgCapability[] capabilities;
    public int majorVersion;
    public int minorVersion;
    public int capsFlags;
    private final PacketHeader2 header;

    VersionCaps()
    {
        this.header = new PacketHeader2();
        this.header.componentId = 22083;
        this.header.packetId = 21586;
    }

    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        buffer.align(4);

        this.header.read(buffer);

        if (this.header.componentId != 22083)
            throw new ParseException2(
                "Incorrect packet id:" + this.header.componentId +
                " in TSG_PACKET_HEADER while decoding " +
                "TSG_PACKET_TYPE_VERSIONCAPS");

        if (this.header.packetId != 21586)
            throw new ParseException2(
                "Incorrect component id:" + this.header.packetId +
                " in TSG_PACKET_HEADER while decoding " +
                "TSG_PACKET_TYPE_VERSIONCAPS");

        final int hasCaps = buffer.readInt();

        if (hasCaps == 0)
            throw new ParseException2("tsgCaps is null");

        final int count = buffer.readInt();

        this.majorVersion = buffer.readShort();
        this.minorVersion = buffer.readShort();
        this.capsFlags = buffer.readShort();

        final int count2 = buffer.readInt();

        // The count appears before the version fields and again before the entries; a mismatch
        // rejects the packet.
        if (count != count2)
            throw new ParseException2(
                "Inconsistent number of capabilities value while " +
                "decoding TSG_PACKET_TYPE_VERSIONCAPS");

        // Each entry reads at least three ints, so a count above the remaining bytes cannot fit
        // and is refused before the array is allocated; for example count 1000000 with 64 bytes
        // left throws.
        if (count < 0 || count > buffer.buffer.remaining())
            throw new ParseException2(
                "Incorrect number of capabilities:" + count +
                " while decoding TSG_PACKET_TYPE_VERSIONCAPS");
            
        this.capabilities = new TsgCapability[count];

        for(int i = 0; i < count; i++)
        {
            this.capabilities[i] = new TsgCapability();
            this.capabilities[i].read(buffer);
        }
    }
    @Override
    public final void write(final RpcBuffer buffer)
    {
        this.header.write(buffer);

        // capabilities must be non-null, and its length is written twice, matching the two counts
        // that read compares.
        buffer.writeReference(this.capabilities);

        buffer.writeInt(this.capabilities.length);

        buffer.writeShort(this.majorVersion);
        buffer.writeShort(this.minorVersion);
        buffer.writeShort(this.capsFlags);

        buffer.writeInt(this.capabilities.length);

        for(int i = 0; i < this.capabilities.length; i++)
        {
            this.capabilities[i].write(buffer);
        }
    }
}
