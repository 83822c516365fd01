/*
 * Virtual channel named "rdpsnd" that plays server audio on local devices. handleChannelPdu reads
 * a 4-byte header and builds a PDU by type, and the PDU's process method acts on the channel.
 * WavePdu.process sets PROCESSING_WAVE_PDU and pendingWave. receive then routes the following
 * chunks to the matching device and, on the last chunk, queues a QueuedWave. A PlaybackThread,
 * started in the constructor and restartable through startPlayback, sends each queued wave when it
 * falls due. selectFormat and findFormats choose which server formats a device can play.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public final class SoundChannel extends ChannelBase
{
    /**
     * Filled by receive in arrival order. Only the playback thread drains it, and only from the
     * head.
     */
    volatile LinkedBlockingQueue waveQueue;
    final ChannelConfig config;
    public Thread playbackThread;
    /**
     * Cleared to stop the playback thread, which checks it before each poll; volatile makes the
     * change visible to that thread.
     */
    public volatile boolean running;

    public SoundChannel(RdpLayer context, SecurityLayer settings, ChannelConfig config)
    {
        super(context, settings);
        this.state = SoundState.INITIAL;
        this.waveQueue = new LinkedBlockingQueue();
        this.config = config;
        this.playbackThread = new PlaybackThread(this);
        this.running = true;
        // The constructor starts playback at once, so waves can be queued before any format
        // exchange.
        this.playbackThread.start();
    }

    /**
     * The protocol thread stops the playback thread when a connection ends; a new connection of
     * the same session (auto-reconnect) starts a new one when the server's formats arrive.
     */
    final void startPlayback()
    {
        // A thread that is still alive is kept, so repeated calls never run two playback threads
        // at once.
        if (!this.playbackThread.isAlive())
        {
            this.running = true;
            this.playbackThread = new PlaybackThread(this);
            this.playbackThread.start();
        }
    }

    @Override
    protected final void receive(boolean first, boolean last, int dataLength, ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException
    {
        // Only while a wave is pending are chunks treated as audio; all other data goes to the
        // base class.
        if (this.state == SoundState.PROCESSING_WAVE_PDU)
        {
            long receivedAt = System.nanoTime();
            int channelIndex = this.pendingWave.channelIndex;
            // An index outside devices yields a null sink, and the data is then dropped.
            AudioSink sink = channelIndex >= 0 && channelIndex < this.devices.length ? this.devices[channelIndex] : null;

            if (sink == null)
            {
                // no device for this channel index, the wave data is dropped
            }
            else if (first)
            {
                // the first four bytes were already written from the wave info PDU
                sink.write(buffer.buffer.array(), offset + 4, length - 4);
            }
            else
            {
                sink.write(buffer.buffer.array(), offset, length);
            }

            if (last)
            {
                QueuedWave wave = new QueuedWave();
                // Fields are carried over as named here: timestamp becomes the sequence and
                // sequence becomes the delay.
                wave.sequence = this.pendingWave.timestamp;
                wave.delay = this.pendingWave.sequence;
                wave.queuedAt = receivedAt;
                // The 4L keeps the product in long arithmetic, and the +4 counts the bytes sent
                // with the info PDU. E.g. dataLength 96 and getAvgBytesPerSec() 2 give receivedAt + 100
                // * 1500000000 / 2 = receivedAt + 75000000000 ns. A zero from getAvgBytesPerSec() would
                // throw ArithmeticException.
                wave.dueTime = sink != null ? receivedAt + (dataLength + 4L) * 1500000000L / (long) sink.getAvgBytesPerSec() : receivedAt;
                this.waveQueue.put(wave);
                // Returning to IDLE lets handleChannelPdu accept the next PDU.
                this.state = SoundState.IDLE;
                this.pendingWave = null;
            }
        }
        else
        {
            super.receive(first, last, dataLength, buffer, offset, length);
        }
    }

    WavePdu pendingWave;
    public AudioSink[] devices;

    @Override
    protected final void handleChannelPdu(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException
    {
        if (this.state == SoundState.PROCESSING_WAVE_PDU)
        {
            // Throws because, while a wave is pending, data must arrive through receive and never
            // as a new PDU.
            throw new RuntimeException();
        }

        PduHeader2 header = new PduHeader2();
        header.type = buffer.readByte(offset);
        // The type is at offset and the little-endian length at offset+2; e.g. offset 0 puts the
        // body at 4.
        int position = offset + 1 + 1;
        header.length = buffer.readUShortLE(position);
        SoundPdu pdu = null;
        position += 2;
        switch (header.type)
        {
            case 1:
                pdu = new NoOpPdu();
                break;
            case 2:
                pdu = new WavePdu();
                break;
            case 6:
                pdu = new TrainingPdu();
                break;
            case 7:
                pdu = new ServerAudioFormatsPdu();
        }

        // Types other than 1, 2, 6 and 7 are ignored without reading their body.
        if (pdu == null)
        {
            return;
        }

        pdu.read(buffer, position);
        pdu.process(this);
    }

    @Override
    public final String getName()
    {
        return "rdpsnd";
    }

    @Override
    public final int getOptions()
    {
        return -1073741824;
    }

    final void sendPdu(SoundPdu pdu) throws RdplibException, InterruptedException
    {
        SendingBuffer buffer = SendingBuffer.create();
        // write returns the PDU's size, which is passed as both lengths to sendData.
        int length = pdu.write(buffer);
        this.sendData(buffer, length, length, false);
    }

    /**
     * Written by WavePdu.process and receive, and checked before each chunk and each PDU.
     */
    public SoundState state;

    /**
     * Picks at most one server format for tag formatTag, trying four passes that each run only if
     * the previous one found nothing. Pass 1 wants the same channel count, a rate up to
     * maxSamplesPerSec and the highest such rate. Pass 2 allows fewer channels. Pass 3 drops the
     * rate limit and takes the lowest rate. Pass 4 drops the channel limit and takes the first
     * supported format, replacing it only by one with no more channels and a lower rate. E.g.
     * stereo 22050, 44100 and 48000 with max 44100 give 44100 in pass 1.
     */
    static ArrayList selectFormat(AudioFormat[] formats, int formatTag, int channels, int maxSamplesPerSec, AudioDevice device)
    {
        int best = -1;

        int index;

        for (index = 0; index < formats.length; ++index)
        {

            // Tag 1 formats are checked with their own bitsPerSample; every other tag is checked
            // as 16 bits.
            if (formats[index].formatTag == formatTag && formats[index].channels == channels && formats[index].samplesPerSec <= maxSamplesPerSec && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16) && (best == -1 || formats[index].samplesPerSec > formats[best].samplesPerSec))
            {
                best = index;
            }
        }

        if (best == -1)
        {
            for (index = 0; index < formats.length; ++index)
            {
                if (formats[index].formatTag == formatTag && formats[index].channels <= channels && formats[index].samplesPerSec <= maxSamplesPerSec && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16) && (best == -1 || formats[index].samplesPerSec > formats[best].samplesPerSec))
                {
                    best = index;
                }
            }
        }

        if (best == -1)
        {
            for (index = 0; index < formats.length; ++index)
            {
                if (formats[index].formatTag == formatTag && formats[index].channels == channels && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16) && (best == -1 || formats[index].samplesPerSec < formats[best].samplesPerSec))
                {
                    best = index;
                }
            }
        }

        if (best == -1)
        {
            for (index = 0; index < formats.length; ++index)
            {
                if (formats[index].formatTag == formatTag && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16) && (best == -1 || formats[index].channels <= channels && formats[index].samplesPerSec < formats[best].samplesPerSec))
                {
                    best = index;
                }
            }
        }

        // Empty when no pass matched, including when formats is empty.
        ArrayList result = new ArrayList();
        if (best != -1)
        {
            result.add(formats[best]);
        }

        return result;
    }

    /**
     * Returns every format, not just one, whose tag is in the device's supported set and that the
     * device accepts. The first pass needs an exact channel count; only if it finds none does a
     * second pass allow fewer channels.
     */
    static ArrayList findFormats(AudioFormat[] formats, int channels, AudioDevice device)
    {
        ArrayList result = new ArrayList();
        Set supported = device.getSupportedFormats();

        int index;
        for (index = 0; index < formats.length; ++index)
        {

            if (formats[index].channels == channels && supported.contains(formats[index].formatTag) && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16))
            {
                result.add(formats[index]);
            }
        }

        if (result.size() == 0)
        {
            for (index = 0; index < formats.length; ++index)
            {
                if (formats[index].channels <= channels && supported.contains(formats[index].formatTag) && device.supportsFormat(formats[index].samplesPerSec, formats[index].channels, formats[index].formatTag == 1 ? formats[index].bitsPerSample : 16))
                {
                    result.add(formats[index]);
                }
            }
        }

        return result;
    }
}
