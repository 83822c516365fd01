/*
 * A fixed-size array of bitmaps addressed by cache id, plus the entry size that the glyph
 * capability set reports. put stores a bitmap at the slot given by its getCacheId, and get reads a
 * slot. Both log and throw ArrayIndexOutOfBoundsException for an index outside the array.
 */
package unnamed;

public final class GlyphCache {
    final BitmapHeader[] glyphs;
    final int entrySize;

    public GlyphCache(int size, int er_size) {
        this.glyphs = new BitmapHeader[size];
        this.entrySize = er_size;
    }

    final void put(final BitmapHeader ep_bmihdr) {
        int num = ep_bmihdr.getCacheId();
        if (num < 0 || num >= this.glyphs.length) {
            System.err.println("Out of bound index int GlyphCache.set(), index: " + num + ", array length: "
                    + this.glyphs.length);
            throw new ArrayIndexOutOfBoundsException();
        }
        this.glyphs[num] = ep_bmihdr;
    }

    final BitmapHeader get(int num) {
        if (num < 0 || num >= this.glyphs.length) {
            System.err.println("Out of bound index int GlyphCache.get(), index: " + num + ", array length: "
                    + this.glyphs.length);
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.glyphs[num];
    }
}
