/*
 * Reply to a training PDU: write puts timestamp and sequenceNumber as little-endian shorts at
 * offsets 2 and 4, then writes a type 6 header with length 4. read consumes nothing.
 */
package unnamed;

public final class TrainingConfirmPdu extends SoundPdu
{
    public int timestamp;
    public int sequenceNumber;
    private PduHeader2 header;

    public TrainingConfirmPdu()
    {
        this.header = new PduHeader2();
    }

    @Override
    public final int write(SendingBuffer buffer)
    {
        buffer.writeShortLE(2, this.timestamp);
        buffer.writeShortLE(4, this.sequenceNumber);
        this.header.type = 6;
        this.header.length = 4;
        return this.header.write(buffer, 4);
    }

    @Override
    public final int read(ReceivingBuffer buffer, int offset)
    {
        return 0;
    }
}
