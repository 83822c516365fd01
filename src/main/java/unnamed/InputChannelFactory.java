/*
 * Creates a new ChannelSession for each input dynamic channel, all sharing one registry and one
 * activity reference.
 */
package unnamed;

public final class InputChannelFactory extends DynVcChannelFactory {
  private ChannelRegistry registry;
  private int channelVersion;
  private SessionActivityRef activity;

  public InputChannelFactory(
      ChannelRegistry registry,
      SessionActivityRef activity) {
    this.registry = registry;
    // Fixed at 10; ChannelSession echoes it back as the channel id in ChannelOpenResponse.
    this.channelVersion = 10;
    this.activity = activity;
  }

  @Override
  public final String getName() {
    return "Microsoft::Windows::RDS::Input";
  } 

  @Override
  public final DynVcChannel createChannel() {
    return new ChannelSession(
        this.registry,
        this.channelVersion,
        this.activity);
  }
}
