/*
 * Encodes its payload first, then writes the payload's byte count through writeIntLE. The reported
 * size is that count plus 4, so a missing payload gives 4.
 */
package unnamed;

public final class QueryInformationResponse extends PacketHeader
{
    PacketElement payload;
    
    @Override
    public final int encode(final SendingBuffer packetWriter) {
        int n;
        if (this.payload != null) {
            n = this.payload.encode(packetWriter);
        }
        else {
            n = 0;
        }
        final int n2 = n + 4;
        packetWriter.writeIntLE(n2, n);
        return n2;
    }
}
