/*
 * Audio back end that reports the formats it handles and creates output sinks and decoders for a
 * chosen format.
 */
package unnamed;

import java.util.Set;

public interface AudioDevice
{
    boolean supportsFormat(int formatTag, int channels, int avgBytesPerSec);

    AudioSink createSink(int sampleResolution, int channels, int samplesPerSec, int avgBytesPerSec);

    AudioDecoder createDecoder(int channels, int blockAlign, byte[] data);

    Set getSupportedFormats();
}
