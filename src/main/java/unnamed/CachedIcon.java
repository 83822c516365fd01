/*
 * Parses a cached-icon reference from a receive buffer: a little-endian unsigned 16-bit entry,
 * then a one-byte id, three bytes in all.
 */
package unnamed;

public final class CachedIcon {
    private int cacheEntry;
    private int cacheId;

    public final int read(ReceivingBuffer buffer, int offset) {
        this.cacheEntry = buffer.readUShortLE(offset);
        offset += 2;

        this.cacheId = buffer.readByte(offset);
        offset++;

        // Returns offset + 3, the position just past both fields, so the next read can continue
        // from there.
        return offset;
    }

    @Override
    public final String toString() {
        return "CachedIcon [mCacheEntry=" + this.cacheEntry + ", mCacheId=" + this.cacheId + "]";
    }
}
