package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class RemoteAppCapability extends Segment {
  public boolean supportsRemoteApp;
  public boolean enableRemoteApp;

  @Override
  public final int getLength() {
    return 23;
  }

  @Override
  public final int writeTo(SendingBuffer r2, int i) {
    int j = 0;
    if (supportsRemoteApp) {
      j = 1;
    }
    int k = 0;
    if (enableRemoteApp) {
      k = 2;
    }
    int l = j | k;
    int i1 = i + 4;
    r2.writeIntLE(i1, l);
    return i1;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    int j = buffer.readIntLE(offset);
    int k = offset + 4;
    boolean flag = false;
    if ((j & 1) != 0) {
      flag = true;
    }
    supportsRemoteApp = flag;
    flag = false;
    if ((j & 2) != 0) {
      flag = true;
    }
    enableRemoteApp = flag;
    return k;
  }

  @Override
  public final void apply(RdpLayer session) throws RdplibException {
    session.railCapabilityReceived = true;
    if (session.remoteApp != null) {
      if (!supportsRemoteApp) {
        throw new RdplibException("The server does not support RemoteApp");
      }

      session.remoteApp.enabled = session.remoteApp.enabled && enableRemoteApp;
    }
  }
}
