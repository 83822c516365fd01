/*
 * Decodes GSM bytes in 65-byte blocks, each giving 320 samples, and passes the samples on to a
 * wrapped AudioSink. write decodes every whole block it can and keeps any tail in gsmBuffer, so
 * bufferedBytes stays below 65 between calls. flush and close are passed through, and writeSamples
 * refuses input.
 */
package unnamed;

import com.fenreto.rdplib.gsm.GsmCodec;

public final class GsmSink implements AudioSink
{
    private final GsmCodec decoder;
    private final AudioSink sink;
    private final int channels;
    private byte[] gsmBuffer = new byte[65];
    private int bufferedBytes;
    private short[] pcmBuffer;

    public GsmSink(AudioSink sink, int channels)
    {
        this.sink = sink;
        this.decoder = new GsmCodec();
        this.channels = channels;
    }

    @Override
    public final void flush()
    {
        sink.flush();
    }

    @Override
    public final void close()
    {
        sink.close();
    }

    @Override
    public final void write(byte[] data, int offset, int length)
    {
        int consumed;
        // Example with nothing buffered and 150 bytes arriving: consumed stays 0, two blocks
        // decode to 640 samples, and the last 20 bytes are kept.
        if (length >= 65 && bufferedBytes <= 0) {
            // nothing buffered: whole blocks are decoded straight from the input
            consumed = 0;
        } else {
            // complete the partly buffered block first
            consumed = Math.min(length, gsmBuffer.length - bufferedBytes);
            // Example with 20 bytes buffered and 100 arriving: 45 bytes complete the block, no
            // whole block follows, and the remaining 55 are buffered.
            System.arraycopy(data, offset, gsmBuffer, bufferedBytes, consumed);
            bufferedBytes += consumed;
        }

        if (bufferedBytes >= gsmBuffer.length) {
            // a full 65-byte block decodes to 320 samples
            if (pcmBuffer == null || pcmBuffer.length < 320) {
                pcmBuffer = new short[320];
            }
            // A decode failure is only logged, and the buffer contents are still passed to the
            // sink.
            if (decoder.decodeSamples(1, gsmBuffer, 0, pcmBuffer) != 0)
            {
               System.err.println("GsmAudioDevice.write(): decoding operattion failed");
            }
            sink.writeSamples(pcmBuffer, 320);
            bufferedBytes = 0;
        }
        int numFrames = (length - consumed) / 65;
        if (numFrames > 0) {
            int neededSamples = numFrames * 320;
            // pcmBuffer is reused and only grows, so it ends up sized for the largest batch seen.
            if (pcmBuffer == null || pcmBuffer.length < neededSamples) {
                pcmBuffer = new short[neededSamples];
            }
            if (decoder.decodeSamples(numFrames, data, offset + consumed, pcmBuffer) != 0) {
                System.err.println("GsmAudioDevice.write(): decoding operattion failed");
            }
            sink.writeSamples(pcmBuffer, neededSamples);
            consumed += numFrames * 65;
        }
        if (consumed < length) {
            // keep the incomplete block for the next call
            int restLength = length - consumed;
            System.arraycopy(data, consumed + offset, gsmBuffer, bufferedBytes, restLength);
            bufferedBytes += restLength;
        }
    }

    @Override
    public final void writeSamples(short[] pcmData, int size)
    {
        // Only encoded bytes are accepted.
        throw new RuntimeException();
    }

    @Override
    public final int getAvgBytesPerSec()
    {
        return channels;
    }
}
