/*
 * Control message that takes a channel in CONTROLLING back to INITIAL and posts a
 * SessionResumeRunnable; in any other state applying it does nothing.
 */
package unnamed;

public final class ControlStateReset extends XmlMessage {

    @Override
    public final Object clone() {
        return new ControlStateReset();
    }

    @Override
    public final XmlMessage createNew() {
        return new ControlStateReset();
    }

    @Override
    public final void apply(ControlChannel2 controlChannel) {
        if (ControlState.CONTROLLING == controlChannel.state) {
            controlChannel.state = ControlState.INITIAL;
            RemoteAssistanceChannel channel = controlChannel.parent;
            // Without a context the state still resets, but no resume task is posted.
            if (channel.context != null) {
                ChannelContext context = channel.context;
                context.activity.postTask(new SessionResumeRunnable(context));
            }
        }
    }

}
