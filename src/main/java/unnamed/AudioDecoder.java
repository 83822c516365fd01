/*
 * Turns encoded audio bytes into short PCM samples and returns the sample count in pcmLength[0].
 */
package unnamed;

public interface AudioDecoder
{
    void decode2(byte[] data, int offset, int length, short[] pcm, int[] pcmLength);

    void close();
}
