/*
 * Builds and parses an 84-byte order capability block; readFrom keeps only orderFlags and the
 * 32-byte orderSupport table, and apply only prints them in hex. writeTo puts fixed values around
 * pageFlags, orderFlags and orderSupport. It emits the fields in the reverse of the order readFrom
 * walks them, so both methods return the start offset plus 84.
 */
package unnamed;

import org.bouncycastle.util.encoders.Hex;

public final class OrderCapability extends Segment
{
    public int pageFlags = 0;
    public byte[] orderSupport = new byte[32];
    public int orderFlags = 0;

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.pageFlags);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 4;
        paramSendingBuffer.writeIntLE(i, 230400);

        i += 4;
        paramSendingBuffer.writeIntLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1697);

        // The offset advances by the table length, 32 bytes, before the whole array is written.
        i += this.orderSupport.length;
        paramSendingBuffer.writeBytes(i, this.orderSupport);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.orderFlags);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 20);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 4;
        paramSendingBuffer.writeIntLE(i, 0);

        // The last 16 bytes are stepped over without being written; they match the 16 bytes
        // readFrom skips first.
        i += 16;
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        int i = paramInt1;

        i += 16;

        i += 4;

        i += 2;

        i += 2;

        i += 2;

        i += 2;

        i += 2;
        // orderFlags is read 30 bytes in, after 16 skipped bytes, a four-byte field and five
        // 16-bit fields.
        this.orderFlags = paramReceivingBuffer.readUShortLE(i);

        i += 2;
        paramReceivingBuffer.readBytes(i, this.orderSupport, this.orderSupport.length);

        i += this.orderSupport.length;

        i += 2;

        i += 2;

        i += 4;

        i += 4;

        i += 2;

        i += 2;

        i += 2;

        i += 2;
        return i;
    }

    @Override
    public final int getCapabilityType()
    {
        return 3;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        System.out.println("Received TS_ORDER_CAPABILITYSET, orderFlags=0x" + Integer.toHexString(this.orderFlags) + ", orderSupport=" + new String(Hex.encode(this.orderSupport)));
    }
}
