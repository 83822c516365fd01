/*
 * Handles the "71" sub-channel, which carries XmlMessage payloads. send serializes a message into
 * a fresh buffer and passes it to the parent channel. onMessage parses incoming bytes with parse2
 * and lets the message apply itself to this channel, ignoring input that does not parse.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public class ControlChannel2 extends ChannelHandler {

    public ControlState state = ControlState.INITIAL;

    final RemoteAssistanceChannel parent;

    public ControlChannel2(RemoteAssistanceChannel parent) {
        this.parent = parent;
    }

    public final String getChannelName() {
        return "71";
    }

    public final void send(XmlMessage payload) throws RdplibException, InterruptedException {
        SendingBuffer output = SendingBuffer.create();
        int outputPosition = payload.writePayload(output);
        // The payload's byte length is passed as both position and id, and the parent sends the id
        // as the payload length.
        this.parent.sendMessage("71", output, outputPosition, outputPosition);
    }

    protected final void onMessage(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException {
        XmlMessage messages = XmlMessage.parse2(buffer, offset, length);
        if(messages != null) {
            messages.apply(this);
        }
    }
}
