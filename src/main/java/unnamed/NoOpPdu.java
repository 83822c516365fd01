/*
 * Sound PDU that reads no bytes and does nothing when processed; write throws, so it cannot be
 * sent.
 */
package unnamed;

public final class NoOpPdu extends SoundPdu
{
    @Override
    public final void process(SoundChannel channel)
    {
    }

    @Override
    public final int write(SendingBuffer buf)
    {
        throw new RuntimeException();
    }

    @Override
    public final int read(ReceivingBuffer vin, int offset)
    {
        return offset;
    }
}
