/*
 * Encodes a directory-entry body and then its byte count through writeIntLE. The reported size is
 * that count plus 4.
 */
package unnamed;

public final class QueryDirectoryResponse extends PacketHeader
{
    Writable body;
    
    @Override
    public final int encode(final SendingBuffer packetWriter) {
        int n = 0;
        int writeTo;
        if (this.body != null) {
            writeTo = this.body.writeTo(packetWriter);
        }
        else {
            writeTo = 0;
        }
        final int n2 = 4;
        // When there is no body or it wrote nothing, one extra byte is counted, so an empty answer
        // reports 5 rather than 4.
        if (writeTo == 0) {
            n = 1;
        }
        final int n3 = writeTo + (n2 + n);
        packetWriter.writeIntLE(n3, writeTo);
        return n3;
    }
}
