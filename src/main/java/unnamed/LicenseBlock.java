/*
 * Holds a flags word and a data array and writes both into a send buffer. The data goes at offset
 * plus its own length, and the flags go as a little-endian int 4 bytes after that: with offset 10
 * and 16 data bytes, data lands at 26, flags at 30, and 30 is returned.
 */
package unnamed;

public final class LicenseBlock {
    public int flags = 0;

    byte[] data = null;

    public final int write(SendingBuffer buffer, int offset) {
        int startAddress = offset + this.data.length;

        buffer.writeBytes(startAddress, this.data);
        startAddress += 4;

        buffer.writeIntLE(startAddress, this.flags);
        return startAddress;
    }
}
