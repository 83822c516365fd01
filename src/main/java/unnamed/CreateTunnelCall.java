/*
 * Operation 1 call. write sends two copies of 22083, a reference and a version-capabilities block
 * fixed at version 1.1 that carries the caller's capability list. read validates the optional
 * reply and then fills the caller's session object and tunnelIds[0]. Because the session is read
 * into here, the same TsgSessionState object can afterwards be passed to the other calls that
 * write it into their requests.
 */
package unnamed;

final class CreateTunnelCall
    extends RpcMessageSink
{
    private VersionCapsResponse response;
    private VersionCaps versionCaps;
    private TsgSessionState session;
    private int[] tunnelIds;

    @Override
    public final int getOpnum()
    {
        return 1;
    }

    public CreateTunnelCall(final TsgCapability[] capabilities,
                            final TsgSessionState session,
                            final int[] tunnelIds)
    {
        this.versionCaps = new VersionCaps();
        this.versionCaps.capabilities = capabilities;
        this.versionCaps.majorVersion = 1;
        this.versionCaps.minorVersion = 1;
        this.versionCaps.capsFlags = 0;

        this.session = session;
        this.tunnelIds = tunnelIds;
    }

    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        // Zero means the reply has no version-capabilities packet; the session, tunnel id and
        // length still follow.
        final int hasVersionCaps = buffer.readInt();

        if (hasVersionCaps != 0)
        {
            final int id1 = buffer.readInt();

            if (id1 != 17746)
                throw new ParseException2(
                    "Incorrect packet id:" + id1 +
                    " while decoding response to TsProxyCreateTunnel call");

            final int id2 = buffer.readInt();

            if (id2 != 17746)
                throw new ParseException2(
                    "Incorrect packet id:" + id2 +
                    " while decoding response to TsProxyCreateTunnel call");

            final int hasCaps = buffer.readInt();

            if (hasCaps != 0)
            {
                this.response = new VersionCapsResponse();
                this.response.read(buffer);

                // Only version 1.1 is accepted; any other major or minor value fails the parse.
                if (this.response.versionCaps.majorVersion != 1 ||
                    this.response.versionCaps.minorVersion != 1)
                    throw new ParseException2(
                        "Unsupported version in TSG_PACKET_VERSIONCAPS, " +
                        "major=" + this.response.versionCaps.majorVersion +
                        ", minor=" + this.response.versionCaps.minorVersion);
            }
        }

        this.session.read(buffer);
        // The caller must pass an array of at least one element; the tunnel id comes back through
        // it.
        this.tunnelIds[0] = buffer.readInt();
        this.length = buffer.readInt();
    }

    @Override
    public final void write(final RpcBuffer buffer)
    {
        buffer.writeInt(22083);
        buffer.writeInt(22083);

        buffer.writeReference(this.versionCaps);
        this.versionCaps.write(buffer);
    }
}
