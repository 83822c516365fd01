/*
 * Decodes by consuming and discarding two bytes; write throws, so this element can only be read.
 */
package unnamed;

public final class NoOpCodec implements PduElement
{
    @Override
    public final void read(RpcBuffer buffer)
    {
        buffer.readByte();
        buffer.readByte();
    }

    @Override
    public final void write(RpcBuffer buffer)
    {
        throw new RuntimeException();
    }
}
