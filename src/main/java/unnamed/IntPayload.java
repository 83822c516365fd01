package unnamed;

public final class IntPayload extends PayloadPiece
{
    int value;
    
    /**
     * Writes the value as a 32-bit little-endian int and reports 4 bytes.
     */
    @Override
    public final int encode(final PacketWriter packetWriter) {
        final int n = 4;
        packetWriter.writeIntLE(n, this.value);
        return n;
    }
}
