/*
 * Write-only encoding of a text field as ints, two references, a count of text.length() + 1 and
 * the UTF-16LE string. text must be non-null because its length is taken, and read always throws.
 */
package unnamed;

final class StringPacket implements PduElement
{
    public String text;

    @Override
    public final void write(final RpcBuffer buffer)
    {
        buffer.writeInt(0);
        buffer.writeReference(this.text);
        buffer.writeInt(this.text.length() + 1);
        buffer.writeReference((Object) null);
        buffer.writeInt(0);
        buffer.writeConformantString(this.text, "UTF-16LE");
        buffer.writeInt(0);
    }
    @Override
    public final void read(final RpcBuffer buffer)
    {
        throw new RuntimeException();
    }
}
