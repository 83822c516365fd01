/*
 * Holds one byte array, null until assigned.
 */
package unnamed;

final class GlyphData {
    byte[] data;
    {
        this.data = null;
    }
}
