/*
 * Decodes one 8-byte little-endian value; encode throws, and accept returns 0xc00000bb without
 * calling the device.
 */
package unnamed;

public final class LongInfo implements PacketElement {
    private long value;
    
    @Override
    public final int encode(SendingBuffer buffer) {
        throw new RuntimeException();
    }

    @Override
    public final int decode(ReceivingBuffer buffer, int offset) {
        value = buffer.readLongLE(offset);
        return offset+8;
    }
    
    @Override
    public final int accept(FileSystemDevice device) {
        long value = this.value;
        return 0xc00000bb;
    }
}
