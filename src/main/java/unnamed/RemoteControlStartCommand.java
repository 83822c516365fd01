/*
 * Stateless XML command that starts remote control, sent through ControlChannel2.send.
 */
package unnamed;

public final class RemoteControlStartCommand extends XmlMessage {
    public final XmlMessage createNew() {
        return new RemoteControlStartCommand();
    }

    public final Object clone() {
        return new RemoteControlStartCommand();
    }
    public final int writePayload(SendingBuffer output) {
        // Written from position 0 with a terminator, so the returned position is the payload's
        // byte length.
        return RdpUtils.writeUnicodeString(output, "<RCCOMMAND NAME=\"REMOTECTRLSTART\"/>", 0, true);
    }
}
