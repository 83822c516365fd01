/*
 * One input event record that InputEventPdu serializes; its flags select optional fields.
 */
package unnamed;

public final class BitmapCacheEntry {
    public int x;
    public int y;
    public int length;
    public int index;
    public int flags;
    public int code;
}
