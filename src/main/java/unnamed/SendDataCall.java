/*
 * Operation 9 call that writes the session state followed by a size-prefixed block of length2
 * bytes from data, starting at offset.
 */
package unnamed;

import java.nio.ByteOrder;

final class SendDataCall
    extends RpcMessageSink
{
    private TsgSessionState session;
    private byte[] data;
    private int offset;
    private int length2;

    @Override
    public final int getOpnum()
    {
        return 9;
    }

    SendDataCall(final TsgSessionState session, final byte[] data,
                 final int offset, final int length2)
    {
        this.session = session;
        this.data = data;
        this.offset = offset;
        this.length2 = length2;
    }

    @Override
    public final void read(final RpcBuffer buffer)
    {
        this.length = buffer.readInt();
    }

    @Override
    public final void write(final RpcBuffer buffer)
    {
        this.session.write(buffer);

        // The block's size field counts the payload plus 4 bytes; for example length2 100 gives
        // 104.
        final int totalLength = this.length2 + 4;

        //The data block is written big-endian; the previous byte order is
        //restored afterwards.
        //
        final ByteOrder order = buffer.buffer.order();

        buffer.setByteOrder(ByteOrder.BIG_ENDIAN);

        // These three ints and the payload are written big-endian whatever order the buffer had
        // before.
        buffer.writeInt(totalLength);
        buffer.writeInt(1);
        buffer.writeInt(this.length2);
        buffer.writeBytes(this.data, this.offset, this.length2);
        buffer.buffer.order(order);
    }
}
