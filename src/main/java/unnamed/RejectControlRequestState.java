/*
 * Handles the REJECTRC XML message: a pending control request returns to INITIAL and a
 * SessionResizeRunnable is posted to the activity.
 */
package unnamed;

public final class RejectControlRequestState extends XmlMessage {
  @Override
  public final Object clone() {
    return new RejectControlRequestState();
  }

  @Override
  public final XmlMessage createNew() {
    return new RejectControlRequestState();
  }

  @Override
  public final void apply(ControlChannel2 control) {
    // Ignored unless a control request is pending.
    if (ControlState.REQUEST_CONTROL_SENT ==
        control.state) {
      control.state = ControlState.INITIAL;
      if (null != control.parent.context) {
        ChannelContext context2 = control.parent.context;
        context2.activity.postTask(
            new SessionResizeRunnable(context2));
      }
    }
  }
}
