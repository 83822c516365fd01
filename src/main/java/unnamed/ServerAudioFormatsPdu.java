/*
 * Reads the server's list of audio formats, replies with the formats the client can play and opens
 * a sink for each one. read skips 14 bytes, then reads the format count, a byte into volume, the
 * version and one skipped byte, followed by the AudioFormat entries. process selects formats,
 * builds sinks, sends ClientAudioFormatsPdu and, for version 6 or later, SoundQualityPdu, then
 * sets the channel IDLE.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;

public final class ServerAudioFormatsPdu extends SoundPdu
{
    private int volume;
    private int version;
    private AudioFormat[] formats;
    private PduHeader2 header = new PduHeader2();

    @Override
    public final void process(SoundChannel channel) throws RdplibException, InterruptedException
    {
        int sampleRate = 22050;
        System.out.println("SoundVirtualChannel: received Server Audio Formats and Version PDU ");
        channel.startPlayback();
        int maxChannels;
        // flags 1 allows two channels; every other value, not only 0, limits output to mono.
        switch (channel.config.flags)
        {
            default:
            case 0:
                maxChannels = 1;
                break;
            case 1:
                maxChannels = 2;
                break;
        }
        ArrayList<AudioFormat> clientSupported = new ArrayList<>();
        // findFormats is used only when the server version is at least 6 and minVersion is 3.
        // Otherwise minVersion picks a tag for selectFormat, so case 3 below runs only with an
        // older server.
        if (version < 6 || channel.config.minVersion != 3)
        {
            // minVersion 0 asks for tag 1 at 22050, while 1 and 3 ask for tag 2 at 22050. Values
            // outside 0 to 3 select nothing and go straight to the fallback.
            switch (channel.config.minVersion)
            {
                default:
                    break;
                case 0:
                    clientSupported = SoundChannel.selectFormat(formats, 1, maxChannels, 22050, channel.config.provider);
                    break;
                case 1:
                case 3:
                    clientSupported = SoundChannel.selectFormat(formats, 2, maxChannels, 22050, channel.config.provider);
                    break;
                case 2:
                    // In stereo, tag 2 is requested at 11025. In mono, tag 49 is tried when the
                    // device lists it, and otherwise tag 2 at 11025.
                    if (maxChannels > 1)
                    {
                        sampleRate = 11025;
                        clientSupported = SoundChannel.selectFormat(formats, 2, 2, 11025, channel.config.provider);
                    }
                    else
                    {
                        // GSM 6.10 when the device supports it
                        if (channel.config.provider.getSupportedFormats().contains(49))
                        {
                            clientSupported = SoundChannel.selectFormat(formats, 49, 1, 22050, channel.config.provider);
                        }
                        else
                        {
                            sampleRate = 11025;
                            clientSupported = SoundChannel.selectFormat(formats, 2, 1, 11025, channel.config.provider);
                        }
                    }
                    break;
            }
            // The PCM fallback reuses sampleRate, which is 11025 where case 2 lowered it and 22050
            // otherwise.
            if (clientSupported.size() == 0)
            {
                // fall back to PCM
                clientSupported = SoundChannel.selectFormat(formats, 1, maxChannels, sampleRate, channel.config.provider);
            }
        }
        else
        {
            clientSupported = SoundChannel.findFormats(formats, maxChannels, channel.config.provider);
        }

        // then open these sinks
        ArrayList deviceAccum = new ArrayList<>();
        ArrayList formatAccum = new ArrayList<>();

        // Each format gets a sink chosen by tag. Tag 1 uses a device sink directly with the
        // format's own values, while tags 2 and 0x31 put a decoding wrapper over a 16-bit device
        // sink. Any other tag, a null provider or a null device sink drops the format.
        for (AudioFormat selected : (ArrayList<AudioFormat>) clientSupported)
        {
            AudioSink sink;
            switch (selected.formatTag)
            {
                default: sink = null; break;
                case 0x1:
                    if (channel.config.provider != null)
                    {
                        sink = channel.config.provider.createSink(selected.bitsPerSample, selected.channels, selected.samplesPerSec, selected.avgBytesPerSec);
                    }
                    else sink = null;
                    break;
                case 0x2: // MS-ADPCM
                    if (channel.config.provider != null)
                    {
                        AudioSink hw = channel.config.provider.createSink(16, selected.channels, selected.samplesPerSec, 0);
                        if (hw != null)
                        {
                            AudioDecoder codec = channel.config.provider.createDecoder(selected.channels, selected.blockAlign, selected.extraData);
                            // The wrapper receives the format's avgBytesPerSec, while the device
                            // sink was created with 0.
                            sink = new PcmSinkPipeline(codec, hw, selected.avgBytesPerSec);
                        }
                        else sink = null;
                    }
                    else sink = null;
                    break;
                case 0x31: // GSM 6.10
                    if (channel.config.provider != null)
                    {
                        AudioSink hw = channel.config.provider.createSink(16, selected.channels, selected.samplesPerSec, 0);
                        if (hw != null)
                        {
                            sink = new GsmSink(hw, selected.avgBytesPerSec);
                        }
                        else sink = null;
                    }
                    else sink = null;
                    break;
            }
            // Each sink is flushed before use. Sinks and formats are added together, so devices[i]
            // and clientFormats[i] always describe the same format.
            if (sink != null)
            {
                sink.flush();
                deviceAccum.add(sink);
                formatAccum.add(selected);
            }
        }

        channel.devices = (AudioSink[]) deviceAccum.toArray(new AudioSink[0]);
        AudioFormat[] clientFormats = (AudioFormat[])formatAccum.toArray(new AudioFormat[0]);

        // An empty selection is only logged, and the reply still goes out with zero formats.
        if (clientFormats.length == 0) System.err.println("SoundVirtualChannel: No suitable audio formats selected, server reports " + formats.length + " format(s)");

        // Client reply PDUs
        ClientAudioFormatsPdu henka = new ClientAudioFormatsPdu();
        henka.flags = 0x1;
        henka.version = 6;
        henka.formats = clientFormats;
        channel.sendPdu(henka);

        // henka.version is always 6 here, so only the server's version decides. The quality is 2
        // for minVersion 0, 0 for minVersion 3 and 1 otherwise.
        if (version >= 6 && henka.version >= 6)
        {
            int quality = 0;
            switch (channel.config.minVersion) {
                case 0: quality = 2; break;
                case 3: quality = 0; break;
                default: quality = 1;
            }
            SoundQualityPdu url = new SoundQualityPdu();
            url.mode = quality;
            channel.sendPdu(url);
        }
        channel.state = SoundState.IDLE;
    }

    @Override
    public final int write(SendingBuffer buf)
    {
        int offset = 0;
        for (AudioFormat rawQuery : formats) {
            offset = rawQuery.write(buf, offset);
        }
        // offset moves 3 for a skipped byte and the version, then 1 for volume, 2 for the count
        // and 14 skipped bytes, mirroring read in reverse.
        offset += 1 + 2;

        buf.writeShortLE(offset, version);

        offset += 1;
        buf.writeByte(offset, volume);

        offset += 2;
        buf.writeShortLE(offset, formats.length);

        offset += 2+4+4+4;

        header.type = 7;
        header.length = offset;
        return header.write(buf, offset);
    }

    @Override
    public final int read(ReceivingBuffer buf, int offset)
    {
        offset += 4;
        offset += 4;
        offset += 4;
        offset += 2;

        // pairCount sizes the array directly, so a count of 0 gives an empty formats array.
        int pairCount = (int)buf.readUShortLE(offset);
        offset += 2;
        volume = buf.readByte(offset);
        offset++;
        version = (int)buf.readUShortLE(offset);
        offset += 2;

        offset+=1;

        formats = new AudioFormat[pairCount];
        for (int i = 0; i < formats.length; i++)
        {
            formats[i] = new AudioFormat();
            offset =  formats[i].read(buf, offset);
        }

        return offset;
    }
}
