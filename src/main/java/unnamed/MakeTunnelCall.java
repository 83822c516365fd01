/*
 * Operation 6 call that sends only the session state and reads back only the trailing int, which
 * goes into the inherited length field.
 */
package unnamed;

final class MakeTunnelCall
    extends RpcMessageSink
{
    private TsgSessionState session;

    public MakeTunnelCall(final TsgSessionState session)
    {
        this.session = session;
    }

    @Override
    public final int getOpnum()
    {
        return 6;
    }

    @Override
    public final void read(final RpcBuffer buffer)
    {
        this.length = buffer.readInt();
    }
    @Override
    public final void write(final RpcBuffer buffer)
    {
        this.session.write(buffer);
    }
}
