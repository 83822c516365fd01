/*
 * Writes every entry in array order, each starting where the previous one ended, then a zero short
 * and the entry count. entries must be set first.
 */
package unnamed;

public final class EntryList {
    WritableEntry[] entries = null;


    public final int writeAll(SendingBuffer pb)
    {
        int offset = 0;
        for (int k = 0; k < this.entries.length; k++)
        {
            offset = this.entries[k].write(pb, offset);
        }


        pb.writeShortLE(offset += 2, 0);
        // entry count
        pb.writeShortLE(offset += 2, this.entries.length);

        return offset;
    }

}
