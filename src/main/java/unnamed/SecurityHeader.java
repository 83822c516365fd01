package unnamed;

/**
 * Basic Security Header (TS_SECURITY_HEADER, [MS-RDPBCGR] 2.2.8.1.1.2.1): flags(2) and
 * flagsHi(2).
 */
public final class SecurityHeader {
    public int flags = 0;

    /**
     * Writes back to front: flagsHi (0) first, then flags, so flags come first on the wire. Returns
     * pos + 4.
     */
    public static int writeSecurityHeader(SendingBuffer buffer, int pos, int flags) {
        pos += 2;
        buffer.writeShortLE(pos, 0);
        pos += 2;
        buffer.writeShortLE(pos, flags);
        return pos;
    }

    /**
     * Reads flags and skips flagsHi; returns the offset after the header.
     */
    public final int readSecurityHeader(ReceivingBuffer buffer, int pos) {
        this.flags = buffer.readUShortLE(pos);
        pos += 2;
        buffer.readUShortLE(pos);
        pos += 2;
        return pos;
    }
}
