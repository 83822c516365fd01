/*
 * Builds and parses the RPC call with operation number 2, whose error text names
 * TsProxyAuthorizeTunnel. write sends the shared session state, two copies of 20818, a reference
 * and then the machine-name string packet. read checks an optional reply, whose two ids must both
 * be 20562 and whose flags must be 20818, then stores the trailing int in the inherited length
 * field.
 */
package unnamed;

final class AuthorizeTunnelCall
    extends RpcMessageSink
{
    private PacketTypeResponse response;
    private StringPacket machineName;
    private TsgSessionState session;

    @Override
    public final int getOpnum()
    {
        return 2;
    }

    public AuthorizeTunnelCall(final TsgSessionState session,
                               final String machineName)
    {
        this.machineName = new StringPacket();
        this.session = session;
        this.machineName.text = machineName;
    }

    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        // A zero pointer value means the reply carries no packet, so only the trailing length int
        // follows.
        final int hasResponse = buffer.readInt();

        if (hasResponse != 0)
        {
            final int id1 = buffer.readInt();

            if (id1 != 20562)
                throw new ParseException2(
                    "Incorrect packet id:" + id1 +
                    " while decoding response to TsProxyAuthorizeTunnel call");

            final int id2 = buffer.readInt();

            if (id2 != 20562)
                throw new ParseException2(
                    "Incorrect packet id:" + id2 +
                    " while decoding response to TsProxyAuthorizeTunnel call");

            // When this is zero no PacketTypeResponse is built and response stays null.
            final int hasData = buffer.readInt();

            if (hasData != 0)
            {
                this.response = new PacketTypeResponse();
                this.response.read(buffer);

                if (this.response.flags != 20818)
                    throw new ParseException2(
                        "Incorrect flags value:" + this.response.flags +
                        " while decoding response to TsProxyAuthorizeTunnel " +
                        "call");
            }
        }

        // Read in every case, whether or not a packet was present.
        this.length = buffer.readInt();
    }

    @Override
    public final void write(final RpcBuffer buffer)
    {
        this.session.write(buffer);

        buffer.writeInt(20818);
        buffer.writeInt(20818);
        buffer.writeReference(this.machineName);

        this.machineName.write(buffer);
    }
}
