/*
 * Encodes a single int of 0 through writeIntLE and reports 4 bytes.
 */
package unnamed;

public final class EmptyResponse2 extends PacketHeader
{
    @Override
    public final int encode(final SendingBuffer packetWriter) {
        final int n = 4;
        packetWriter.writeIntLE(n, 0);
        return n;
    }
}
