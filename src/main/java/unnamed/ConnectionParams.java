/*
 * Reads and writes a fixed 8-byte record: three single-byte fields, one pad byte, then a 32-bit
 * flags value. read consumes exactly the layout that write produces.
 */
package unnamed;

public final class ConnectionParams implements PduElement
{
    public int clientVersion;
    public int serverVersion;
    public int capabilities;
    public int flags;

    @Override
    public final void write(RpcBuffer buffer)
    {
        buffer.writeByte(this.clientVersion);
        buffer.writeByte(this.serverVersion);
        buffer.writeByte(this.capabilities);
        // Pad byte that keeps flags at the same offset; read skips it with skip(1) instead of
        // storing it.
        buffer.writeByte(0);
        buffer.writeInt(this.flags);
    }

    @Override
    public final void read(RpcBuffer buffer)
    {
        this.clientVersion = buffer.readByte();
        this.serverVersion = buffer.readByte();
        this.capabilities = buffer.readByte();
        buffer.skip(1);
        this.flags = buffer.readInt();
    }
}
