/*
 * Handler bound to a channel name given at construction; it ignores incoming messages and is used
 * to send replies through its session, as FileTransferMessage does.
 */
package unnamed;

public final
class NamedChannelHandler extends ChannelHandler {
  final String channelName;
  RemoteAssistanceChannel session;

  NamedChannelHandler(
      String channelName,
      RemoteAssistanceChannel session) {
    this.channelName = channelName;
    this.session = session;
  }

  @Override
  public final String getChannelName() {
    return this.channelName;
  }

  @Override
  protected final void onMessage(
      ReceivingBuffer buffer,
      int index,
      int length) {
  }
}
