/*
 * Encodes two flag bytes, a 32-bit level and two 64-bit times at fixed offsets and reports 22
 * bytes; accept always returns 0.
 */
package unnamed;

public final class ServerCapabilityFlags implements PacketElement {
    boolean enabled;
    boolean active;
    int level;
    long timestamp;
    long deadline;

    @Override
    public int encode(SendingBuffer buf) {
        buf.writeByte(1, enabled ? 1 : 0);
        buf.writeByte(2, active ? 1 : 0);
        buf.writeIntLE(6, level);
        buf.writeLongLE(14, timestamp);
        buf.writeLongLE(22, deadline);
        // 22 is the end of the last field: bytes 1 and 2, then 4, 8 and 8 more bytes.
        return 22;
    }

    @Override
    public int decode(ReceivingBuffer buf, int pos) {
        throw new RuntimeException();
    }

    @Override
    public int accept(FileSystemDevice device) {
        return 0;
    }

}
