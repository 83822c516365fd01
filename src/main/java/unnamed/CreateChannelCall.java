/*
 * Operation 7 call whose request is only the session state and whose reply is only the trailing
 * int, stored in the inherited length field.
 */
package unnamed;

final class CreateChannelCall
    extends RpcMessageSink
{
    private TsgSessionState session;

    @Override
    public final int getOpnum()
    {
        return 7;
    }

    public CreateChannelCall(final TsgSessionState session)
    {
        this.session = session;
    }

    @Override
    public final void read(final RpcBuffer buffer)
    {
        this.length = buffer.readInt();
    }

    @Override
    public final void write(final RpcBuffer buffer)
    {
        session.write(buffer);
    }
}
