/*
 * Stateless XML command that ends remote control, sent through ControlChannel2.send.
 */
package unnamed;

public final class RemoteControlEndCommand extends XmlMessage {
    public final XmlMessage createNew() {
        return new RemoteControlEndCommand();
    }

    public final Object clone() {
        return new RemoteControlEndCommand();
    }
    public final int writePayload(SendingBuffer output) {
        // Written from position 0 with a terminator, so the returned position is the payload's
        // byte length.
        return RdpUtils.writeUnicodeString(output, "<RCCOMMAND NAME=\"REMOTECTRLEND\"/>", 0, true);
    }
}
