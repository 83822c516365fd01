package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * AV_PAIR ([MS-NLMP] 2.2.2.1): AvId(2), AvLen(2), Value. Pairs other than the timestamp and the
 * end of the list keep their value as raw bytes.
 */
public class AvPair {
    public final int id;
    public byte[] value;

    public AvPair(int id, byte[] value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Reads one pair at the buffer's position and moves past it.
     */
    static AvPair read(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int id = buffer.getShort() & 0xffff;
        int length = buffer.getShort() & 0xffff;
        byte[] value = new byte[length];
        buffer.get(value);
        switch (id) {
        case 0:
            return new EndOfListAvPair();
        case 7: {
            TimestampAvPair timestamp = new TimestampAvPair();
            timestamp.timestamp = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong();
            return timestamp;
        }
        default:
            return new AvPair(id, value);
        }
    }

    /**
     * Writes back to front from position, value first, so the id comes first on the wire. Returns
     * the new position.
     */
    public int writeTo(SendingBuffer output, int position) {
        byte[] bytes = getValue();
        position += bytes.length;
        output.writeBytes(position, bytes);
        position += 2;
        output.writeShortLE(position, bytes.length);
        position += 2;
        output.writeShortLE(position, this.id);
        return position;
    }

    byte[] getValue() {
        return this.value;
    }
}
