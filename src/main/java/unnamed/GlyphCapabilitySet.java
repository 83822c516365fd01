/*
 * Glyph cache capability set of type 16, built from glyph caches and a fragment table. Only
 * writeTo produces output: readFrom consumes nothing and apply throws.
 */
package unnamed;

public final class GlyphCapabilitySet extends Segment {
    public int fragAttributes;
    private final CacheEntry[] glyphCaches;
    private final CacheEntry fragmentCache;

    GlyphCapabilitySet(GlyphCache[] caches, GlyphCacheTable fragmentTable) {
        this.fragAttributes = 0;
        // Ten entries are always written. Slots past the given caches stay zero, and more than ten
        // caches would overflow this array.
        this.glyphCaches = new CacheEntry[10];

        for (int i = 0; i < caches.length; i++) {
            this.glyphCaches[i] = new CacheEntry();
            this.glyphCaches[i].cellCount = caches[i].glyphs.length;
            this.glyphCaches[i].cellSize = caches[i].entrySize;
        }
        for (int i = caches.length; i < this.glyphCaches.length; i++)
            this.glyphCaches[i] = new CacheEntry();

        this.fragmentCache = new CacheEntry();
        this.fragmentCache.cellCount = fragmentTable.entries.length;
        this.fragmentCache.cellSize = 256;
    }

    @Override
    public final int writeTo(final SendingBuffer buf, int pos) {
        int num = pos;
        buf.writeShortLE(num += 2, 0);
        buf.writeShortLE(num += 2, this.fragAttributes);
        num = this.fragmentCache.writeEntry(buf, num);
        // After the two leading shorts and the fragment entry, the glyph entries are written from
        // index 9 down to 0.
        for (int i = this.glyphCaches.length - 1; i >= 0; --i) {
            num = this.glyphCaches[i].writeEntry(buf, num);
        }
        return num;
    }

    @Override
    public final int readFrom(final ReceivingBuffer buf, final int pos, final int length) {
        return pos;
    }

    @Override
    public final int getCapabilityType() {
        return 16;
    }

    @Override
    public final void apply(final RdpLayer layer) {
        throw new RuntimeException();
    }
}
