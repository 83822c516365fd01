/*
 * Multiplexes named sub-channels over the "remdesk" channel. The constructor registers the
 * handlers under their channel names. handleChannelPdu parses each incoming header and hands the
 * payload to the handler with the matching name. sendMessage prepends the same header to a payload
 * a handler has already written. In both directions the header's id carries the payload's byte
 * length.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.HashMap;
import java.util.Map;

public final class RemoteAssistanceChannel extends ChannelBase {
    /**
     * Maps a channel name to its ChannelHandler; registering a second handler under the same name
     * replaces the first.
     */
    private Map handlers = new HashMap();

    final ChannelContext context;
    public final ClipboardTextHandler sharedChannel;

    public final ControlMessageHandler settingsChannel;

    public final ControlChannel2 controlChannel;

    public RemoteAssistanceChannel(RdpLayer layer, SecurityLayer security, ConnectionSettings settings, ChannelContext context, SessionActivityHolder activityHolder) {
        super(layer, security);
        this.context = context;
        this.sharedChannel = new ClipboardTextHandler(this, activityHolder);
        registerHandler(this.sharedChannel);
        this.settingsChannel = new RdpAuthHandler(this, settings.host, settings.user, settings.domain, settings.password);
        registerHandler(this.settingsChannel);
        this.controlChannel = new ClientControlChannel(this);
        registerHandler(this.controlChannel);
    }

    private void registerHandler(ChannelHandler handler) {
        this.handlers.put(handler.getChannelName(), handler);
    }

    @Override
    public final String getName()
    {
        return "remdesk";
    }

    @Override
    protected final void handleChannelPdu(ReceivingBuffer buffer, int offset, int length)
        throws RdplibException, InterruptedException
    {
        ChannelMessage payload = new ChannelMessage();
        int offsetInner = offset;
        int nameLength = buffer.readIntLE(offsetInner);
        offsetInner += 4;
        payload.id = buffer.readIntLE(offsetInner);
        offsetInner += 4;
        // The name must fit after the two 4-byte fields; for example, with length 30 at most 22
        // bytes of name are accepted.
        if(nameLength < 0 || nameLength > length - 8) {
            System.err.println("Received Remote Assistance message with invalid channel name length: " + nameLength);
            throw new RuntimeException();
        }
        // Lengths of 0 to 2 give an empty name; longer names are cut at the first NUL.
        if(nameLength > 2) {
            String name = buffer.readUnicodeString(offsetInner, nameLength);
            int terminatorIndex = name.indexOf(0);
            if(terminatorIndex >= 0) {
                payload.channelName = name.substring(0, terminatorIndex);
            } else {
                payload.channelName = name;
            }
        } else {
            payload.channelName = "";
        }
        offsetInner += nameLength;
        // A name with no registered handler ends processing with a RuntimeException.
        ChannelHandler targetHandler = (ChannelHandler) this.handlers.get(payload.channelName);
        if(targetHandler == null) {
            System.err.println("Received Remote Assistance message on unexpected channel: " + payload.channelName);
            throw new RuntimeException();
        }
        // The header's id is passed on as the payload length.
        targetHandler.onMessage(buffer, offsetInner, payload.id);
    }

    public final void sendMessage(String channelName, SendingBuffer output, int position, int id) throws RdplibException, InterruptedException {
        ChannelMessage payload = new ChannelMessage();
        payload.channelName = channelName;
        payload.id = id;
        int originalPosition = position;
        // Fields are written backwards from position: first the terminated name, then id, then the
        // name's byte length. On the wire this gives name length, id, name and payload, which is
        // the order handleChannelPdu reads.
        int nameEnd = RdpUtils.writeUnicodeString(output, payload.channelName, position, true);
        int endPosition = nameEnd + 4;
        output.writeIntLE(endPosition, payload.id);
        endPosition = endPosition + 4;
        output.writeIntLE(endPosition, nameEnd - originalPosition);
        // The size sent is the payload (id) plus the header just written. Example: a 40-byte
        // payload with an n-byte name gives 40 + (n + 8), which equals endPosition because id
        // equals position.
        sendData(output, endPosition, id + endPosition - originalPosition, false);
    }

    public final boolean isController() {
        return this.controlChannel.state == ControlState.CONTROLLING;
    }

    @Override
    public final int getOptions() {
            return -2138046464;
    }
}
