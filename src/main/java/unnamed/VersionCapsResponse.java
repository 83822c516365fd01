/*
 * Read-only reply body. read takes two error-code words and a server-name pointer, then an RtsGuid
 * and a version-caps pointer. After those it reads the server-name string and a VersionCaps, each
 * only when its pointer is non-zero.
 */
package unnamed;

public final class VersionCapsResponse implements PduElement
{
    VersionCaps versionCaps;
    private RtsGuid bundle;

    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        final int hasErrorCode  = buffer.readInt();
        final int error_code = buffer.readInt();
        final int hasServerName = buffer.readInt();
        
        this.bundle = new RtsGuid();
        this.bundle.read(buffer);

        // Both pointers come before any pointed-to data, so the server-name string body is read
        // only after this word.
        final int hasVersionCaps = buffer.readInt();

        if (hasServerName != 0)
        {
            String serverName = buffer.readConformantString("UTF-16LE");
        }

        // With a zero pointer versionCaps stays null.
        if (hasVersionCaps != 0)
        {
            this.versionCaps = new VersionCaps();
            this.versionCaps.read(buffer);
        }
    }
    @Override
    public final void write(final RpcBuffer buffer)
    {
        throw new RuntimeException();
    }
}
