/*
 * Pairs a channel name with the options value that the connect request writes as its id.
 */
package unnamed;

public final class ChannelDef {
    public String name = "";
    public int channelId = 0;

    public ChannelDef(String name, int channelId) {
        this.name = name;
        this.channelId = channelId;
    }
}
