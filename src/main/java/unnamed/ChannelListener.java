package unnamed;

/**
 * Lifecycle callbacks for a channel: opened, failed with a code, and closed.
 */
public abstract interface ChannelListener {
  public abstract void onOpened();

  public abstract void onFailed(NamedCode code);

  public abstract void onClosed();
}
