/*
 * Encodes its value through writeIntLE and always reports a size of 4 bytes.
 */
package unnamed;

public final class IntPayload extends PacketHeader
{
    int value;
    
    @Override
    public final int encode(final SendingBuffer packetWriter) {
        final int n = 4;
        packetWriter.writeIntLE(n, this.value);
        return n;
    }
}
