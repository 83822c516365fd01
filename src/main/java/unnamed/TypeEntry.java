/*
 * Writes the type as a short at offset+2 and a zero int at offset+6, returning offset+6.
 */
package unnamed;

public final class TypeEntry {
    public int type = 0;

    public final int write(SendingBuffer pb, int offset)
    {
        pb.writeShortLE(offset += 2, type);
        pb.writeIntLE(offset += 4, 0);
        return offset;
    }

}
