/*
 * Parses a request header of five little-endian ints and hands itself to the dispatcher registered
 * for its device id.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class RequestMessage extends IrpHandler {
    
    /**
     * sequence starts at 1; once parsed, it selects the open handle in IoRequestDispatcher.
     */
    public int deviceId, sequence=1, callId, major, minor;
    
    @Override
    final public int getSize() {
        return 18770;
    }

    @Override
    final public int parseLength(ReceivingBuffer buffer, int offset) {
        deviceId = buffer.readIntLE(offset);
        offset+=4;
        sequence = buffer.readIntLE(offset);
        offset+=4;
        callId = buffer.readIntLE(offset);
        offset+=4;
        major = buffer.readIntLE(offset);
        offset+=4;
        minor = buffer.readIntLE(offset);
        offset+=4;
        // Returns the position 20 bytes on, where the request body starts.
        return offset;
    }
    
    @Override
    final public int write(SendingBuffer buffer) {
        throw new RuntimeException();
    }

    @Override
    final public void handle(RdpdrChannel channel, ReceivingBuffer buffer, int offset) throws RdplibException, InterruptedException {
        IoRequestDispatcher dispatcher = channel.getDevice(deviceId);
        // Requests for an unknown device are dropped without a reply.
        if (dispatcher!=null) {
            dispatcher.dispatch(channel, this, buffer, offset);
        }
    }
}
