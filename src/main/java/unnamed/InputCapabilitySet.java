/*
 * Capability set that reads nothing from the server. When written, it emits a fixed header with
 * type 2, value 1 and length 8 through IndexedCapabilityHeader.
 */
package unnamed;

public final class InputCapabilitySet extends CapabilitySet
{
    @Override
    public final int read(final ReceivingBuffer packetReader, final int n) {
        // Consumes no bytes, so the offset comes back unchanged.
        return n;
    }
    
    @Override
    public final int write(final SendingBuffer packetWriter, final int n) {
        final IndexedCapabilityHeader capabilityWriter = new IndexedCapabilityHeader();
        capabilityWriter.type = 2;
        capabilityWriter.value = 1;
        capabilityWriter.length = 8;
        return capabilityWriter.write(packetWriter, n);
    }
    
    @Override
    public final void process(final RdpdrChannel clientSession) {
    }
}
