package unnamed;

public final class EmptyResponse2 extends PayloadPiece
{
    @Override
    public final int encode(final PacketWriter packetWriter) {
        // Writes a 32-bit zero and reports a size of 4.
        final int n = 4;
        packetWriter.writeIntLE(n, 0);
        return n;
    }
}
