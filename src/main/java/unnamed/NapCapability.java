/*
 * One capability entry: a type word that must be 1, then an int value. read rejects any other
 * type, and write always emits type 1 before capabilityValue.
 */
package unnamed;

public final class NapCapability implements PduElement
{
    public int capabilityValue;

    @Override
    public final void read(final RpcBuffer buffer)
        throws ParseException2
    {
        final int cap = buffer.readInt();

        if (cap != 1)
            throw new ParseException2(
                "Incorrect cpability type:" + cap + 
                " while decoding TSG_CAPABILITY_NAP");        

        this.capabilityValue = buffer.readInt();
    }
    @Override
    public final void write(final RpcBuffer buffer)
    {

        buffer.writeInt(1);
        buffer.writeInt(capabilityValue);
    }
}
