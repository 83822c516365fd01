/*
 * Channel handler that shows the text of each incoming message through the session activity.
 */
package unnamed;

public final class ClipboardTextHandler extends ChannelHandler {
  public final RemoteAssistanceChannel session;
  private final SessionActivityHolder activityHolder;

  public ClipboardTextHandler(
      RemoteAssistanceChannel session,
      SessionActivityHolder activityHolder) {
    this.session = session;
    this.activityHolder = activityHolder;
  }

  @Override
  public final String getChannelName() {
    return "70";
  }

  @Override
  protected final void onMessage(ReceivingBuffer buffer, int index, int length) {
    // Without an activity holder the incoming text is dropped.
    if (null != this.activityHolder) {
      String clipboardText = buffer.readUnicodeString(index, length);
      SessionActivityHolder holder = this.activityHolder;
      // The text is read on the calling thread and shown by a task posted to the activity.
      holder.activity.postTask(new ShowMessageRunnable(holder, clipboardText));
    }
  }
}
