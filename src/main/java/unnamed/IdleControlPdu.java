/*
 * Control PDU of type 7 with no payload; executing it does nothing.
 */
package unnamed;

public final class IdleControlPdu extends ControlPdu {
  @Override
  public final int getType() {
    return 0x0007;
  }

  @Override
  public final void execute(ControlMessageHandler session) {
  }
}
