/*
 * Capability set that reads no bytes, writes only a header with type 4, value 2 and length 8, and
 * does nothing when processed.
 */
package unnamed;

public final class NoOpInfo extends CapabilitySet {

    @Override
    public final int read(ReceivingBuffer buffer, int offset) {
        return offset;
    }

    @Override
    public final int write(SendingBuffer buffer, int offset) {
        IndexedCapabilityHeader header = new IndexedCapabilityHeader();
        header.type = 4;
        header.value = 2;
        header.length = 8;
        return header.write(buffer, offset);
    }

    @Override
    public final void process(RdpdrChannel channel) {
    }
}
