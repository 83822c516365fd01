/*
 * Enables engine input once and reports to the listener whether security flag value 1 or 2 is set;
 * further runs do nothing until inputEnabled is cleared again.
 */
package unnamed;

final class NegotiationRunnable implements Runnable {
  private RdpLayer engine;

  NegotiationRunnable(RdpLayer a1) {
    engine = a1;
  }

  @Override
  public final void run() {
    RdpClientEngine rdpclientengine = engine.client;
    if (!rdpclientengine.inputEnabled) {
      rdpclientengine.inputEnabled = true;
      int i = rdpclientengine.protocolCore.getSecurityFlags();
      rdpclientengine.listener.setConnected((i & 1) != 0 || (i & 2) != 0);
    }
  }
}
