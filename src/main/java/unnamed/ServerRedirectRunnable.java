/*
 * Applies a server redirection and reconnects. It clears the engine's input and thread flags and
 * sets either a new address list or a cookie from the redirection data. It then turns on pipeline
 * encryption at the level taken from the packet's sequence field, notifies the listener and starts
 * a new protocol thread.
 */
package unnamed;

import java.util.ArrayList;

public final class ServerRedirectRunnable implements Runnable {
  private RdpClientEngine client;
  private final ConnectionInfo redirectionPacket;

  public ServerRedirectRunnable(RdpClientEngine vb, ConnectionInfo qh1) {
    client = vb;
    redirectionPacket = qh1;
  }

  @Override
  public final void run() {
    if (DebugConfig.debugEnabled) {
      System.out.println((new StringBuilder("Entering RdpClientEngine.ServerRedirectRunnable.run, mServerRedirectionPacket.mTargetNetAddress=")).append(redirectionPacket.title).toString());
    }
    RdpClientEngine rdpclientengine = client;
    rdpclientengine.inputEnabled = false;
    rdpclientengine.threadStarted = false;
    // Addresses are rebuilt when there is no cookie data or there is a title; only data without a
    // title takes the cookie path.
    if (redirectionPacket.data == null || redirectionPacket.title != null) {
      ArrayList arraylist = new ArrayList();
      if (redirectionPacket.title != null) {
        // The title comes first, then each item not equal to it ignoring case, then name and
        // domain, all on the standard RDP port 3389.
        arraylist.add(new NetworkAddress(redirectionPacket.title, 3389));
      }
      if (redirectionPacket.items != null) {
        String as[];
        int i;
        int j;
        as = redirectionPacket.items;
        i = as.length;
        j = 0;
        while (j < i) {
          String s = as[j];
          if (redirectionPacket.title == null || !s.equalsIgnoreCase(redirectionPacket.title)) {
            arraylist.add(new NetworkAddress(s, 3389));
          }
          j++;
        }
      }
      if (redirectionPacket.name != null) {
        arraylist.add(new NetworkAddress(redirectionPacket.name, 3389));
      }
      if (redirectionPacket.domain != null) {
        arraylist.add(new NetworkAddress(redirectionPacket.domain, 3389));
      }
      // An empty list leaves the engine's previous addresses in place.
      if (arraylist.size() > 0) {
        rdpclientengine.addresses = (NetworkAddress[]) arraylist.toArray(new NetworkAddress[0]);
      }
    } else {
      rdpclientengine.protocolCore.setCookie(redirectionPacket.data);
    }
    rdpclientengine.pipeline.encryptionEnabled = true;
    rdpclientengine.pipeline.encryptionLevel = redirectionPacket.sequence;
    rdpclientengine.listener.onConnected();
    rdpclientengine.startProtocolThread();
  }
}
