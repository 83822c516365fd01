/*
 * One timestamped batch of input events, written by InputEventPdu.
 */
package unnamed;

public final class InputFrame {
  public long timestamp;
  public BitmapCacheEntry[] events;
}
