package unnamed;

import android.media.AudioTrack;

/**
 * Plays raw PCM through a streaming AudioTrack. The second value is the format's average bytes
 * per second (0 when a decoder in front of it keeps that number).
 */
public final class AudioTrackOutput implements AudioSink {
    private final AudioTrack track;
    private final int avgBytesPerSec;

    public AudioTrackOutput(AudioTrack track, int avgBytesPerSec) {
        this.track = track;
        this.avgBytesPerSec = avgBytesPerSec;
    }

    @Override
    public final void writeSamples(short[] pcmData, int size) {
        this.track.write(pcmData, 0, size);
    }

    @Override
    public final void write(byte[] data, int offset, int length) {
        this.track.write(data, offset, length);
    }

    @Override
    public final void close() {
        this.track.stop();
        this.track.release();
    }

    /**
     * Called once right after the sink is made (ServerAudioFormatsPdu), so it starts playback.
     */
    @Override
    public final void flush() {
        this.track.play();
        this.track.flush();
    }

    @Override
    public final int getAvgBytesPerSec() {
        return this.avgBytesPerSec;
    }
}
