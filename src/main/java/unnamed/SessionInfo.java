/*
 * Inbound-only message: parseLength reads two ints, the first into offset and the second into
 * length, and handle passes the object to the channel's device-announce callback. write throws.
 */
package unnamed;

public final class SessionInfo extends IrpHandler {
    
    int length, offset;
    
    @Override
    final public int getSize() {
        return 25714;
    }

    @Override
    final public int parseLength(ReceivingBuffer buffer, int offset) {
        this.offset = buffer.readIntLE(offset);
        offset+=4;
        length = buffer.readIntLE(offset);
        offset+=4;
        return offset;
    }
    
    @Override
    final public int write(SendingBuffer buffer) {
        throw new RuntimeException();
    }

    @Override
    final public void handle(RdpdrChannel channel, ReceivingBuffer buffer, int offset) {
        channel.onDeviceAnnounce(this);
    }
}
