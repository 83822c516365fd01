/*
 * Four-byte PDU header. write moves past two bytes to place the length, skips one byte, places the
 * type byte and returns that end offset.
 */
package unnamed;

public final class PduHeader2
{
    public int length;
    public int type;

    public final int write(SendingBuffer buf, int offset)
    {
        offset += 2;

        buf.writeShortLE(offset, length);
        offset += 1;

        offset += 1;

        buf.writeByte(offset, type);
        return offset;
    }

}
