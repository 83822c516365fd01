/*
 * PDU of type 17 with no header fields, body, trailer or auth data. Both continueWith and
 * writeFragment throw ParseException2. As a result, a pending bind loop or response wait in
 * RpcTransport ends with that exception. A call with a registered sink gets -1 written to the sink
 * instead.
 */
package unnamed;

public final class ServerShutdownRequest extends RpcPdu
{
    ServerShutdownRequest(RpcHeader header)
    {
        super(header);
    }

    @Override
    public final RpcPdu continueWith(RpcConnection connection) throws ParseException2
    {
        throw new ParseException2("Server requested connection shutdown.");
    }

    @Override
    public final boolean writeFragment(RpcConnection connection, RpcMessageSink message) throws ParseException2
    {
        throw new ParseException2("Server requested connection shutdown.");
    }

    @Override
    final int getAuthLength()
    {
        return 0;
    }

    @Override
    final void readHeader(RpcBuffer buffer)
    {
    }

    @Override
    final int getPacketType()
    {
        return 17;
    }

    @Override
    final void patchHeader(RpcBuffer buffer, int offset)
    {
    }

    @Override
    final void verifyTrailer(RpcBuffer buffer)
    {
    }

    @Override
    final void writeBody(RpcBuffer buffer)
    {
    }

    @Override
    public final void readStub(RpcConnection connection, ByteSink sink)
    {
        // Tells a sink-based caller that the call will not complete normally.
        sink.writeInt(-1);
    }
}
