/*
 * Control PDU of type 2 holding one int value; execute hands the PDU to the handler's onValue.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ControlValueMessage extends ControlPdu {
    public int value;

    public ControlValueMessage() {
        this.value = 47;
    }

    // Leaves the value unset, for messages whose value is read from the wire
    public ControlValueMessage(byte ignored) {}

    public final int getType() {
        return 2;
    }

    public final int writeHeader(SendingBuffer output, int offset) {
        // The value goes 4 bytes past offset, and the base class then adds its header.
        output.writeIntLE(offset + 4, this.value);
        return super.writeHeader(output, offset);
    }

    public final int skipPayload(ReceivingBuffer buf, int offset) {
        // Reads the 4-byte little-endian value that follows the type and returns the position just
        // after it.
        this.value = buf.readIntLE(offset);
        offset += 4;
        return offset;
    }

    public final void execute(ControlMessageHandler controlMessageHandler)
            throws RdplibException, InterruptedException {
            controlMessageHandler.onValue(this);
    }
}
