/*
 * Fragment table of 256 empty GlyphData slots; its length is reported as a cell count.
 */
package unnamed;

public final class GlyphCacheTable {
    GlyphData[] entries;

    public GlyphCacheTable() {
        this.entries = new GlyphData[128];
        this.entries = new GlyphData[256];
    }
}
