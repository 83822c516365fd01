/*
 * Writes an entry whose first four bytes are skipped, then the x and y origins as shorts, then a
 * type-4 TypeEntry. The returned offset is 12 bytes past the start.
 */
package unnamed;

public final class PointEntry extends WritableEntry {
    private int originX = 0;
    private int originY = 0;

    public PointEntry(int originX_, int originY_)
    {
        this.originX = originX_;
        this.originY = originY_;
    }

    public final int write(SendingBuffer pb, int offset)
    {
        offset += 2;
        offset += 2;
        pb.writeShortLE(offset, originX);
        pb.writeShortLE(offset += 2, originY);
        TypeEntry te = new TypeEntry();
        te.type = 4;
        offset = te.write(pb, offset);

        return offset;
    }

}
