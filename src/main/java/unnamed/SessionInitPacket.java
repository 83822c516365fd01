/*
 * Control packet of type 6 carrying a major and a minor version number; execute passes it to the
 * handler's onRequest.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class SessionInitPacket extends ControlPdu {

    public int majorVersion;
    public int minorVersion;

    @Override
    public final int writeHeader(SendingBuffer buffer, int offset) {
        // With a starting offset of 0, minor is written at bytes 4–7 and major at 8–11, and offset
        // 8 is passed to the base writer.
        offset += 4;
        buffer.writeIntLE(offset, minorVersion);
        offset += 4;
        buffer.writeIntLE(offset, majorVersion);
        return super.writeHeader(buffer, offset);
    }

    @Override
    public final int skipPayload(ReceivingBuffer buffer, int offset) {
        // Reads major at offset and minor at offset + 4, returning offset + 8.
        this.majorVersion = buffer.readIntLE(offset);
        offset += 4;
        this.minorVersion = buffer.readIntLE(offset);
        offset += 4;
        return offset;
    }

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final void execute(ControlMessageHandler handler) throws RdplibException, InterruptedException {
        handler.onRequest(this);
    }

}
