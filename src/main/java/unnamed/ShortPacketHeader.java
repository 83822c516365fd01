/*
 * Payload variant that writes nothing and reports a size of 5.
 */
package unnamed;

public final class ShortPacketHeader extends PacketHeader {
    @Override
    public final int encode(SendingBuffer buf) {
        return 5;
    }
}
