/*
 * Audio sink that decodes encoded bytes with an AudioDecoder and passes the resulting samples on
 * to a downstream sink.
 */
package unnamed;

public final class PcmSinkPipeline implements AudioSink {
  private short[] buffer;
  private final AudioDecoder decoder;
  private final AudioSink sink;
  private final int channelCount;
  
  public PcmSinkPipeline(AudioDecoder decoder, AudioSink sink, int channelCount) {
    this.decoder = decoder;
    this.sink = sink;
    this.channelCount = channelCount;
  }

  @Override
  public final void flush() {
    this.sink.flush();
  }

  @Override
  public final void write(byte[] buffer, int start, int count) {
    // The buffer holds twice count samples and grows only when too small: count 512 allocates
    // 1024, and a later count of 256 reuses it.
    if ((null == this.buffer) || count << 1 > this.buffer.length) {
      this.buffer = new short[count << 1];
    }
    int[] consumedPcm = new int[1];
    decoder.decode2(buffer, start, count, this.buffer, consumedPcm);
    // Nothing is forwarded when the decoder produced no samples.
    if (consumedPcm[0] > 0) {
      sink.writeSamples(this.buffer, consumedPcm[0]);
    }
  }

  @Override
  public final void close() {
    this.sink.close();
    this.decoder.close();
  }

  @Override
  public final int getAvgBytesPerSec() {
    // Returns channelCount as it was given at construction.
    return channelCount;
  }

  @Override
  public final void writeSamples(short[] buffer, int length) {
    throw new RuntimeException();
  }
}
