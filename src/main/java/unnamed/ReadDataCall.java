/*
 * Operation 8 call whose request is just the session state; read only takes the reply's trailing
 * int into length.
 */
package unnamed;

final class ReadDataCall
    extends RpcMessageSink
{
    private TsgSessionState session;

    ReadDataCall(final TsgSessionState session)
    {
        this.session = session;
    }

    @Override
    public final int getOpnum()
    {
        return 8;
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
