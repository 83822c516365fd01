package unnamed;

/**
 * Callbacks of the P2P provider: its state changed (with a code), a server arrived, a server left.
 */
public abstract interface ChannelListener {
  public abstract void onStateChanged(NamedCode code);

  public abstract void onServerArrived();

  public abstract void onServerDeparted();
}
