/*
 * Session state made of an int code and an RtsGuid, read and written in that order, so that a
 * value filled from one reply can be sent back unchanged in later requests.
 */
package unnamed;

public final class TsgSessionState implements PduElement
{
    private int code;
    private RtsGuid bundle = new RtsGuid();

    @Override
    public final void write(final RpcBuffer buffer)
    {
        buffer.writeInt(this.code);
        this.bundle.write(buffer);
    }
    @Override
    public final void read(final RpcBuffer buffer) {
        this.code = buffer.readInt();
        this.bundle.read(buffer);
    }
}
