/*
 * Handles the ESCRC XML message: active control drops back to INITIAL and a SessionPauseRunnable
 * is posted to the activity.
 */
package unnamed;

public final class EscControlRequestState extends XmlMessage {
  @Override
  public final Object clone() {
    return new EscControlRequestState();
  }

  @Override
  public final XmlMessage createNew() {
    return new EscControlRequestState();
  }

  @Override
  public final void apply(ControlChannel2 control) {
    // Ignored unless control is currently held.
    if (ControlState.CONTROLLING ==
        control.state) {
      control.state = ControlState.INITIAL;
      if (null != control.parent.context) {
        ChannelContext context = control.parent.context;
        context.activity.postTask(
            new SessionPauseRunnable(context));
      }
    }
  }
}
