/*
 * Wraps a single RdpClientEngine reference that is fixed at construction.
 */
package unnamed;

public final class EngineHolder {
  public final RdpClientEngine engine;

  public EngineHolder(RdpClientEngine vb) {
    engine = vb;
  }
}
