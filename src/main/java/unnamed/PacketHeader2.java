/*
 * Two 16-bit fields, packetId then componentId, read and written in that order, with readShort
 * results narrowed to short on read.
 */
package unnamed;

public final class PacketHeader2 implements PduElement
{
    public short packetId;
    public short componentId;

    @Override
    public final void read(final RpcBuffer buffer)
    {
        this.packetId = (short)buffer.readShort();
        this.componentId = (short)buffer.readShort();
    }
    @Override
    public final void write(RpcBuffer buffer)
    {
        buffer.writeShort(this.packetId);
        buffer.writeShort(this.componentId);
    }
}
