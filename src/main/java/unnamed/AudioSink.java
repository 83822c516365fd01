/*
 * Audio destination that accepts either decoded samples or encoded bytes.
 */
package unnamed;

public interface AudioSink {
    void writeSamples(short[] pcmData, int size);

    void write(byte[] data, int offset, int length);

    void close();

    void flush();

    int getAvgBytesPerSec();
}
