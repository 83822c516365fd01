/*
 * Serializes operation 4 in a fixed order. First come the session state, header entries for the
 * machine-name and server-name arrays, and a packed port word. Then come the array bodies, each
 * written as a count, one reference per string and then the UTF-16LE strings. read fills the
 * caller-supplied authContext from the reply and writes the result code into resultCodes[0]. The
 * caller must therefore pass a non-null array of length at least one and read the result there
 * after the call.
 */
package unnamed;

final class ConnectChannelCall
    extends RpcMessageSink
{
    private final TsgSessionState session;
    private final String[] machineNames;
    private final String[] serverNames;
    private final int portFlags;

    private TsgSessionState authContext;
    private int[] resultCodes;

    public ConnectChannelCall(final TsgSessionState session,
                              final String[] machineNames,
                              final String[] serverNames, final int portFlags,
                              final TsgSessionState authContext,
                              final int[] resultCodes)
    {
        this.session = session;
        this.machineNames = machineNames;
        this.serverNames = serverNames;
        this.portFlags = portFlags;
        this.authContext = authContext;
        this.resultCodes = resultCodes;
    }

    @Override
    public final int getOpnum()
    {
        return 4;
    }

    @Override
    public final void read(final RpcBuffer buffer)
    {
        this.authContext.read(buffer);
        this.resultCodes[0] = buffer.readInt();
        this.length = buffer.readInt();
    }

    @Override
    public final void write(final RpcBuffer buffer)
    {
        this.session.write(buffer);

        // An absent or empty array is written as a zero reference and a zero count, so the layout
        // keeps the same fields; its body further down is then skipped.
        if (this.machineNames != null && this.machineNames.length > 0)
        {
            buffer.writeReference(this.machineNames);
            buffer.writeInt(this.machineNames.length);
        }
        else
        {
            buffer.writeInt(0);
            buffer.writeInt(0);
        }

        if (this.serverNames != null && this.serverNames.length > 0)
        {
            buffer.writeReference(this.serverNames);
            // The server-name count is written as a short here, while the machine-name count above
            // is an int.
            buffer.writeShort(this.serverNames.length);
        }
        else
        {
            buffer.writeInt(0);
            buffer.writeShort(0);
        }

        // portFlags goes in the high 16 bits and the low 16 bits are fixed to 3; for example
        // portFlags 1 gives 1 << 16 | 3 = 0x00010003.
        buffer.writeInt((this.portFlags << 0x10) | 3);

        if (this.machineNames != null && this.machineNames.length > 0)
        {
            buffer.writeInt(this.machineNames.length);

            // All references come first, then all string bodies, so both loops must walk the array
            // in the same order.
            for (final String machineName : this.machineNames)
            {
                buffer.writeReference(machineName);
            }

            for (final String machineName : this.machineNames)
            {
                buffer.writeConformantString(machineName, "UTF-16LE");
            }
        }

        if (this.serverNames != null && this.serverNames.length > 0)
        {
            buffer.writeInt(this.serverNames.length);

            for (final String serverName : this.serverNames)
            {
                buffer.writeReference(serverName);
            }

            for (final String serverName : this.serverNames)
            {
                buffer.writeConformantString(serverName, "UTF-16LE");
            }
        }
    }
}
