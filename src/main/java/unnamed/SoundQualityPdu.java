/*
 * Outgoing-only PDU: write puts mode as 2 bytes at offset 4 under a header of type 12 and length
 * 4, and read throws.
 */
package unnamed;

public final class SoundQualityPdu extends SoundPdu
{
    int mode;
    private PduHeader2 header = new PduHeader2();

    @Override
    public final int write(SendingBuffer buf)
    {
        buf.writeShortLE(4, mode);

        header.type = 12;
        header.length = 4;
        return header.write(buf, 4);
    }

    @Override
    public final int read(ReceivingBuffer vin, int offset)
    {
        throw new RuntimeException();
    }
}
