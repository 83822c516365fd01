/*
 * Whenever the provider's state changes, stores the new code and label in the shared one-element
 * arrays and then wakes every thread waiting on the shared lock. Server arrival and departure are
 * ignored.
 */
package unnamed;

final class WaitingProviderListener
  implements ChannelListener
{
  private Object lock;
  private String[] message;
  private int[] state;

  WaitingProviderListener(Object lock, int[] state, String[] message)
  {
    this.lock = lock;
    this.state = state;
    this.message = message;
  }

  @Override
  public final void onServerDeparted()
  {
  }

  @Override
  public final void onServerArrived()
  {
  }

  @Override
  public final void onStateChanged(NamedCode status)
  {
    synchronized (this.lock)
    {
      this.state[0] = status.code;
      this.message[0] = status.label;
      this.lock.notifyAll();
    }
  }
}
