/*
 * Encodes its body first, then writes the body's byte count through writeIntLE. The reported size
 * is that count plus 4, so a missing body gives 4.
 */
package unnamed;

public final class QueryVolumeResponse extends PacketHeader
{
    Writable body;
    
    @Override
    public final int encode(final SendingBuffer packetWriter) {
        int writeTo;
        if (this.body != null) {
            writeTo = this.body.writeTo(packetWriter);
        }
        else {
            writeTo = 0;
        }
        final int n = writeTo + 4;
        packetWriter.writeIntLE(n, writeTo);
        return n;
    }
}
