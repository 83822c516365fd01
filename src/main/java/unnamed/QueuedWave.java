/*
 * Outgoing sound PDU built by SoundChannel.receive when a wave's last chunk arrives. write puts
 * sequence as a byte at offset 2 and delay as a little-endian short at offset 4, then writes a
 * type 5 header with length 4 and returns that call's result. read consumes nothing.
 */
package unnamed;

public final class QueuedWave extends SoundPdu
{
    public int sequence;
    public int delay;
    /**
     * Both are System.nanoTime values; receive sets them and PlaybackThread compares and subtracts
     * them.
     */
    long dueTime;
    long queuedAt;
    private PduHeader2 header;

    public QueuedWave()
    {
        this.header = new PduHeader2();
    }

    @Override
    public final int write(SendingBuffer buffer)
    {
        buffer.writeByte(2, this.sequence);
        buffer.writeShortLE(4, this.delay);
        this.header.type = 5;
        this.header.length = 4;
        return this.header.write(buffer, 4);
    }

    @Override
    public final int read(ReceivingBuffer buffer, int offset)
    {
        return 0;
    }
}
