package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * WAVE_FORMAT_PCM: the samples go out as they are, 16-bit little-endian or 8-bit unsigned.
 */
public final class PcmFormatHandler extends FormatHandler {
  PcmFormatHandler(AudioFormat format, DecodeSession session) {
    super(format, session);
  }

  /**
   * As many whole frames as fit in 1536 bytes, so one packet stays within one channel chunk.
   */
  @Override
  protected final int getPacketSamples() {
    int bytesPerSample = this.format.bitsPerSample == 8 ? 1 : 2;
    int channels = Math.max(1, this.format.channels);
    return 1536 / (bytesPerSample * channels) * channels;
  }

  @Override
  protected final void encode(short[] samples) throws RdplibException, InterruptedException {
    byte[] data;
    if (this.format.bitsPerSample == 8) {
      data = new byte[samples.length];
      for (int i = 0; i < samples.length; i++)
        data[i] = (byte) ((samples[i] >> 8) + 128);
    } else {
      data = new byte[samples.length * 2];
      for (int i = 0; i < samples.length; i++) {
        data[2 * i] = (byte) samples[i];
        data[2 * i + 1] = (byte) (samples[i] >> 8);
      }
    }
    this.session.sendPacket(data, data.length);
  }
}
