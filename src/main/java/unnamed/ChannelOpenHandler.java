/*
 * Answers a control message by posting a new SessionKeepAliveRunnable to the session activity.
 */
package unnamed;

final public class ChannelOpenHandler extends ControlHandler {
	@Override final public void handle(ControlChannel channel) {
    	channel.context.activity.postTask(new SessionKeepAliveRunnable(channel.context));
	}
}
