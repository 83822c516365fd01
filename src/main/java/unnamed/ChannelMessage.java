/*
 * Holds a sub-channel name and the header id, which carries the payload length.
 */
package unnamed;

public final class ChannelMessage {
    public String channelName;
    public int id;
}
