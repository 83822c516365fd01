/*
 * Handles the ACCEPTRC XML message: a pending control request becomes CONTROLLING and a
 * SessionReconnectRunnable is posted to the activity.
 */
package unnamed;

public final class AcceptControlRequestState extends XmlMessage {
  @Override
  public final Object clone() {
    return new AcceptControlRequestState();
  }

  @Override
  public final XmlMessage createNew() {
    return new AcceptControlRequestState();
  }

  @Override
  public final void apply(ControlChannel2 control) {
    // Only a sent request is accepted; in any other state the message changes nothing.
    if (ControlState.REQUEST_CONTROL_SENT ==
        control.state) {
      control.state = ControlState.CONTROLLING;
      if (null != control.parent.context) {
        ChannelContext context2 = control.parent.context;
        context2.activity.postTask(
            new SessionReconnectRunnable(context2));
      }
    }
  }
}
