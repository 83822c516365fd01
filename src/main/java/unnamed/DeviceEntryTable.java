/*
 * Parses a table header and then a run of 16-byte entries, keeping one empty DeviceEntry per entry
 * and discarding the field values it reads.
 */
package unnamed;

public final class DeviceEntryTable {
    private DeviceEntry[] entries;

    public final int decode(ReceivingBuffer buf, int pos) {
        buf.readIntLE(pos);
        pos += 4;

        buf.readIntLE(pos);
        pos += 4;

        final int count = buf.readIntLE(pos);
        pos += 4;

        // skipped header fields
        pos += 20;

        // Each entry takes 16 bytes, so count is capped by what remains in the backing array: 100
        // bytes with pos at 32 allows at most 4 entries.
        if (count < 0 || count > (buf.buffer.array().length - pos) / 16) {
            throw new RuntimeException("Invalid entry count: " + count);
        }

        entries = new DeviceEntry[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new DeviceEntry();
            buf.readLongLE(pos);
            pos += 8;
            buf.readLongLE(pos);
            pos += 8;
        }
        return pos;
    }
}
