/*
 * A tagged capability in which capabilityType selects which element follows. read accepts only
 * type 1, decoded as NapCapability, and throws ParseException2 for anything else. Since
 * NapCapability reads and writes its own type word, type 1 appears twice on the wire. write emits
 * the stored type and then delegates to capability, which must be set.
 */
package unnamed;

public final class TsgCapability implements PduElement
{
    /**
     * Union discriminator
     */
    public int capabilityType;

    /**
     * Union member
     */
    public PduElement capability;

    @Override
    public final void read(RpcBuffer buffer)
        throws ParseException2
    {
        this.capabilityType = buffer.readInt();

        switch(this.capabilityType)
        {
            case 1:
                this.capability = new NapCapability();
                this.capability.read(buffer);
            break;
            default:
                throw new ParseException2(
                    "Unknown TSG capability type:" + this.capabilityType);
        }

    }
    @Override
    public final void write(RpcBuffer buffer)
    {
        buffer.writeInt(this.capabilityType);
        this.capability.write(buffer);
    }
}
