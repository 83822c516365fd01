package unnamed;

/**
 * A PC announced by the P2P provider: its id (the key of the server map and the address to
 * connect to), host name and RDP port.
 */
public final class P2pPeer {
  public final String id;
  public final String hostname;
  public final int port;

  public P2pPeer(String id, String hostname, String ipAddress, int port) {
    this.id = id;
    this.hostname = hostname;
    this.port = port;
  }
}
