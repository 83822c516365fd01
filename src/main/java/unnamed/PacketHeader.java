/*
 * Base response payload: writes one zero 32-bit value and reports 4 bytes.
 */
package unnamed;

public class PacketHeader {
    public int encode(SendingBuffer buf) {
        buf.writeIntLE(4, 0);
        return 4;
    }
}
