/*
 * Base for the handler of the "RC_CTL" sub-channel. Each incoming message starts with a 4-byte
 * little-endian type that selects a ControlPdu subclass. The PDU reads its own fields with
 * skipPayload, and then execute calls back the matching abstract method here, such as onAck or
 * onValue. Outgoing PDUs are written by writeHeader and sent through the parent channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class ControlMessageHandler extends ChannelHandler {
    protected final RemoteAssistanceChannel parent;

    ControlMessageHandler(RemoteAssistanceChannel parent) {
        this.parent = parent;
    }

    public final String getChannelName()
    {
        return "RC_CTL";
    }

    protected final void sendControlMessage(ControlPdu payload) throws RdplibException, InterruptedException {
        SendingBuffer output = SendingBuffer.create();
        // Writing starts at offset 0, so the returned position equals the PDU's size in bytes.
        int outputPosition = payload.writeHeader(output, 0);
        this.parent.sendMessage("RC_CTL", output, outputPosition, outputPosition);
    }

    protected final void onMessage(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException {
        ControlPdu payload;
        MessageHeader header = new MessageHeader();
        int offsetInner = offset;
        header.type = buffer.readIntLE(offsetInner);
        offsetInner += 4;
        // Types 1 to 7 are known; any other type is logged and the message dropped without an
        // exception.
        switch(header.type) {
            case 1:
                payload = new ControlStringMessage();
                break;
            case 2:
                payload = new ControlValueMessage((byte) 0);
                break;
            case 3:
                payload = new TextListPdu();
                break;
            case 4:
                payload = new ControlAckMessage();
                break;
            case 5:
                payload = new ReleaseControlPdu();
                break;
            case 6:
                payload = new SessionInitPacket();
                break;
            case 7:
                payload = new IdleControlPdu();
                break;
            default:
                payload = null;
        }
        if(payload == null) {
            System.err.println("Received Remote Assistance control message of unknown type: " + header.type);
            return;
        }
        // skipPayload must run before execute, because it fills the fields the callback reads,
        // such as the value of a type 2 message.
        payload.skipPayload(buffer, offsetInner);
        payload.execute(this);
    }

    public abstract void onValue(ControlValueMessage value)
            throws RdplibException, InterruptedException;

    public abstract void onRequest(SessionInitPacket value)
            throws RdplibException, InterruptedException;

    public abstract void onAck() throws RdplibException, InterruptedException;

    public abstract void onRelease() throws RdplibException;

    public abstract boolean isActive();
}
