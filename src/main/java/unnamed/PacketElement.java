/*
 * Contract for an element that encodes, decodes and dispatches itself to a FileSystemDevice.
 */
package unnamed;

public interface PacketElement {
    public abstract int encode(SendingBuffer buf);
    public abstract int decode(ReceivingBuffer buf, int pos);
    public abstract int accept(FileSystemDevice device);
}
