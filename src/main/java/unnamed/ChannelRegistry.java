/*
 * Holds the attached ChannelSession objects and fans input frames out to them.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class ChannelRegistry {
  Set channels = new HashSet();

  public final void sendInputFrames(
      InputFrame[] frames,
      int flags) {
    // ChannelSession.close and ChannelAttachPdu lock this same set.
    synchronized (this.channels) {
      for (Object itr : this.channels) {
        ChannelSession channel = (ChannelSession)itr;
        // A separate try for each channel keeps one failing send from stopping delivery to the
        // rest.
        try  {
          if (!channel.suspended) {
            InputEventPdu pdu = new InputEventPdu();
            pdu.frames = frames;
            pdu.flags = flags;
            channel.sendPdu(pdu);
          }
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
      }
    }
  }
}
