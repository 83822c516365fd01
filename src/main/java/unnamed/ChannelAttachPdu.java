/*
 * Incoming type-1 PDU carrying a 4-byte attach id that must be 0x00010000; handling it replies
 * with ChannelOpenResponse, grants control in the activity and registers the session for input.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.rdplib.RdplibException;

public final class ChannelAttachPdu extends ChannelPdu {
  private int attachId;

  @Override
  public final int getType() {
    return 0x0001;
  }

  @Override
  public final int write(SendingBuffer buffer) {
    return 0;
  }

  @Override
  public final int read(ReceivingBuffer buffer, int index) {
    attachId = buffer.readIntLE(index); index += 4;
    return index;
  }

  @Override
  public final void handle(ChannelSession session)
      throws RdplibException, InterruptedException {
    if (0x00010000 != this.attachId) {
      throw new RuntimeException();
    }
    ChannelOpenResponse pdu = new ChannelOpenResponse();
    pdu.channelId = session.channelId2;
    pdu.flags = 1;
    session.sendPdu(pdu);
    if (null != session.activity) {
      SessionActivity.setControlGranted(session.activity.activity, true);
    }
    // Registration comes last, so ChannelRegistry.sendInputFrames reaches this session only after
    // the response has been sent.
    synchronized (session.registry.channels) {
      session.registry.channels.add(session);
    }
  }
}
