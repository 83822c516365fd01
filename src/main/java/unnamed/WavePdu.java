/*
 * Wave info PDU. read takes the sequence, the device index, a one-byte timestamp and four data
 * bytes. process writes those four bytes to the device and switches SoundChannel into wave mode.
 * The channel's receive then appends the rest of the data and clears pendingWave.
 */
package unnamed;

public final class WavePdu extends SoundPdu
{
    public int sequence;
    public int channelIndex;
    public int timestamp;
    private byte[] headerBytes;

    public WavePdu()
    {
        this.headerBytes = new byte[4];
    }

    @Override
    public final int write(SendingBuffer buffer)
    {
        throw new RuntimeException();
    }

    @Override
    public final void process(SoundChannel channel)
    {
        System.nanoTime();
        // An index outside devices skips this write; receive then drops the rest of this wave too.
        if (this.channelIndex >= 0 && this.channelIndex < channel.devices.length)
        {
            AudioSink sink = channel.devices[this.channelIndex];
            sink.write(this.headerBytes, 0, 4);
        }
        // From here on, receive treats channel data as this wave's payload.
        channel.pendingWave = this;
        channel.state = SoundState.PROCESSING_WAVE_PDU;
    }

    @Override
    public final int read(ReceivingBuffer buffer, int offset)
    {
        this.sequence = buffer.readUShortLE(offset);
        offset += 2;
        this.channelIndex = buffer.readUShortLE(offset);
        offset += 2;
        // One byte is read, but offset advances by 4 so the data bytes start 8 bytes in.
        this.timestamp = buffer.readByte(offset);
        offset += 4;
        buffer.readBytes(offset, this.headerBytes, 4);
        offset += 4;
        // The returned offset is 12 bytes past the start.
        return offset;
    }
}
