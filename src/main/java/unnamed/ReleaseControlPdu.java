/*
 * Control PDU of type 5 with no payload; executing it calls the handler's onRelease.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ReleaseControlPdu extends ControlPdu {
  @Override
  public final int getType() {
    return 0x0005;
  }

  @Override
  public final void execute(ControlMessageHandler session)
      throws RdplibException {
    session.onRelease();
  }
}
