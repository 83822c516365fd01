/*
 * Encodes the RemoteApp capability, type 23, as one 32-bit word, and applies a received one to the
 * session.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class RemoteAppCapability extends Segment {
  public boolean supported;
  public boolean enableRemoteApp;
  /**
   * Further RailSupportLevel flags, sent along with the two above.
   */
  public int flags;

  @Override
  public final int getCapabilityType() {
    return 23;
  }

  @Override
  public final int writeTo(SendingBuffer r2, int i) {
    int j = 0;
    if (supported) {
      j = 1;
    }
    int k = 0;
    if (enableRemoteApp) {
      k = 2;
    }
    // Bit value 1 comes from supported and 2 from enableRemoteApp, OR'd with flags. Because
    // readFrom keeps the whole word in flags, bits read in stay set even if the booleans are
    // cleared later.
    int l = j | k | flags;
    // The word is written backwards, 4 bytes further from the end, and the new offset is returned.
    int i1 = i + 4;
    r2.writeIntLE(i1, l);
    return i1;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    int j = buffer.readIntLE(offset);
    int k = offset + 4;
    flags = j;
    boolean flag = false;
    if ((j & 1) != 0) {
      flag = true;
    }
    supported = flag;
    flag = false;
    if ((j & 2) != 0) {
      flag = true;
    }
    enableRemoteApp = flag;
    return k;
  }

  @Override
  public final void apply(RdpLayer session) throws RdplibException {
    // Support is always recorded. With a RemoteApp client present, a server without support causes
    // an exception, and RemoteApp stays enabled only if both sides enable it.
    session.remoteAppSupported = true;
    if (session.remoteApp != null) {
      if (!supported) {
        throw new RdplibException("The server does not support RemoteApp");
      }

      session.remoteApp.enabled = session.remoteApp.enabled && enableRemoteApp;
    }
  }
}
