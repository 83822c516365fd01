/*
 * Payload that writes one zero 32-bit value and reports 4 bytes.
 */
package unnamed;

public final class ZeroHeaderPacket extends PacketHeader {
    @Override
    public final int encode(SendingBuffer buf) {
        buf.writeIntLE(4, 0);
        return 4;
    }
}
