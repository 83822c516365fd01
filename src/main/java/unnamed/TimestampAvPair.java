/*
 * Holds the MsvAvTimestamp pair, and getValue builds its bytes from the timestamp field on each
 * call.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MsvAvTimestamp (AvId 7): a FILETIME, 100 ns units since 1601-01-01.
 */
public final class TimestampAvPair extends AvPair {
    public long timestamp;

    public TimestampAvPair() {
        super(7, null);
    }

    @Override
    byte[] getValue() {
        // Little-endian, so a timestamp of 1 becomes byte 01 followed by seven zero bytes.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.timestamp).array();
    }
}
