/*
 * Reads a UUID from a stream as two little-endian 8-byte halves, least significant first, and
 * writes it through putLong at offset+8 and offset+16, returning offset+16.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class UuidCodec {
    UUID uuid;

    public final int writeUuid(ByteWriter out, int offset) {
        out.putLong(offset += 8, uuid.getMostSignificantBits());
        out.putLong(offset += 8, uuid.getLeastSignificantBits());

        return offset;
    }

    public final void readUuid(InputStream in) throws IOException {
        final long lsb = RdpUtils.readLittleEndian(in, 8);
        final long msb = RdpUtils.readLittleEndian(in, 8);

        this.uuid = new UUID(msb, lsb);
    }
}
