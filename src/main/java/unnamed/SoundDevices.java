/*
 * Describes Android audio output for the client. A static block fills candidate sample rates, PCM
 * encodings, channel masks and channel counts. The constructor probes each rate, mask and encoding
 * combination by building and releasing an AudioTrack, keeping those that initialize.
 * supportsFormat maps bit depth and channel count onto the same AudioTrack constants and checks
 * them against the probed set. createSink builds a streaming track for a format, and createDecoder
 * picks a decoder class by device type and channel count.
 */
package unnamed;

import android.media.AudioTrack;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.sound.NativeAdpcmDecoder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SoundDevices implements AudioDevice {
    /**
     * These sets are static, filled once when the class loads and shared by every instance.
     */
    private static final Set sampleRates = new HashSet();
    private static final Set encodings = new HashSet();
    private static final Set channelMasks = new HashSet();
    private static final Set channelCounts = new HashSet();

    // Track configurations that the device accepted when probed.
    private Set trackConfigs = new HashSet();

    static {
        sampleRates.add(Integer.valueOf(8000));
        sampleRates.add(Integer.valueOf(11025));
        sampleRates.add(Integer.valueOf(22050));
        sampleRates.add(Integer.valueOf(44100));
        // Adds the native output rate for stream type 1 (STREAM_SYSTEM); being a set, it gains
        // nothing if that rate is already listed, for example 44100.
        sampleRates.add(Integer.valueOf(AudioTrack.getNativeOutputSampleRate(1)));

        // 3 and 2 are AudioFormat.ENCODING_PCM_8BIT and ENCODING_PCM_16BIT, matching the 8- and
        // 16-bit cases in createSink and supportsFormat.
        encodings.add(Integer.valueOf(3));
        encodings.add(Integer.valueOf(2));

        // 4 and 12 are AudioFormat.CHANNEL_OUT_MONO and CHANNEL_OUT_STEREO.
        channelMasks.add(Integer.valueOf(4));
        channelMasks.add(Integer.valueOf(12));

        channelCounts.add(Integer.valueOf(1));
        channelCounts.add(Integer.valueOf(2));
        // The third entry is present only when App.isNotTelevision() returns true.
        if (App.isNotTelevision()) {
            channelCounts.add(Integer.valueOf(49));
        }
    }

    /**
     * Runs up to 5 × 2 × 2 = 20 probes, each creating and releasing a real AudioTrack.
     */
    public SoundDevices() {
        Iterator prate = sampleRates.iterator();
        while (prate.hasNext()) {
            int rate = ((Integer) prate.next()).intValue();
            Iterator pmask = channelMasks.iterator();
            while (pmask.hasNext()) {
                int mask = ((Integer) pmask.next()).intValue();
                Iterator penc = encodings.iterator();
                while (penc.hasNext()) {
                    int enc = ((Integer) penc.next()).intValue();
                    int bufferSize = AudioTrack.getMinBufferSize(rate, mask, enc);
                    // getMinBufferSize returns a negative error code for combinations the device
                    // rejects, which skips the probe for that combination.
                    if (bufferSize > 0) {
                        // Stream type 3 is STREAM_MUSIC and mode 1 is MODE_STREAM; state 1 below
                        // is STATE_INITIALIZED.
                        AudioTrack at = new AudioTrack(3, rate, mask, enc, bufferSize, 1);
                        if (at.getState() == 1) {
                            this.trackConfigs.add(new PduHeader(rate, mask, enc));
                        }
                        // Released whether or not it initialized, so no probe track outlives the
                        // constructor.
                        at.release();
                    }
                }
            }
        }
    }

    @Override
    public final AudioSink createSink(int bitsPerChannel, int channelCount, int samplesPerSecond, int flags) {
        int format;
        switch (bitsPerChannel) {
            case 8: format = 3; break;
            case 16: format = 2; break;
            default: return null;
        }

        int channelConfig;
        switch (channelCount) {
            case 1: channelConfig = 4; break;
            case 2: channelConfig = 12; break;
            default: return null;
        }

        AudioTrack audioTrack;
        int bufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, channelConfig, format);
        // Allocates eight times the reported minimum, so a 3528-byte minimum becomes 28224 bytes;
        // trackConfigs is not consulted here.
        bufferSize *= 8;
        audioTrack = new AudioTrack(3, samplesPerSecond, channelConfig, format, bufferSize, 1);

        // A track that fails to initialize yields null, as do the unsupported bit depths and
        // channel counts above.
        if (audioTrack.getState() != 1) {
            return null;
        }

        return new AudioTrackOutput(audioTrack, flags);
    }

    @Override
    public final AudioDecoder createDecoder(int channelCount, int bitsPerSample, byte[] formatData) {
        AudioDecoder localSampleDecoder;
        // When App.isNotTelevision() is true, the native decoder is used for any channel count.
        // Otherwise only 1 or 2 channels are accepted, and any other count throws.
        if (App.isNotTelevision()) {
            localSampleDecoder = new NativeAdpcmDecoder(channelCount, bitsPerSample, formatData);
        } else {
            switch (channelCount) {
                case 1:
                    localSampleDecoder = new AdpcmDecoder2(bitsPerSample, formatData);
                    break;
                case 2:
                    localSampleDecoder = new SampleDecoder(bitsPerSample, formatData);
                    break;
                default:
                    throw new RuntimeException("AdpcmAudioDevice supports only 1 or 2 channels.");
            }
        }
        return localSampleDecoder;
    }

    @Override
    public final boolean supportsFormat(int samplesPerSecond, int channelCount, int bitsPerChannel) {
        int format;
        switch (bitsPerChannel) {
            case 8: format = 3; break;
            case 16: format = 2; break;
            default: return false;
        }

        int channelConfig;
        switch (channelCount) {
            case 1: channelConfig = 4; break;
            case 2: channelConfig = 12; break;
            default: return false;
        }

        // Passes only on an exact probed triple: 22050 Hz stereo 16-bit is supported only if
        // (22050, 12, 2) initialized during construction.
        Iterator i = this.trackConfigs.iterator();
        while (i.hasNext()) {
            // Probed configurations are kept as PduHeader(rate, mask, encoding): type, length, flags.
            PduHeader h = (PduHeader) i.next();
            if (samplesPerSecond == h.type && channelConfig == h.length && format == h.flags) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Set getSupportedFormats() {
        // Returns the shared static set itself, holding 1, 2 and, when App.isNotTelevision() is
        // true, 49.
        return channelCounts;
    }
}
