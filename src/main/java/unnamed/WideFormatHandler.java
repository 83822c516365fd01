/*
 * Asks the base handler for packets of 2560 samples (8 × 320), has the GSM codec encode each one
 * into 520 bytes, and sends the whole buffer as one packet.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.gsm.GsmCodec;

/**
 * GSM 6.10 (WAV49, tag 49): GsmCodec.encodeSamples turns 8 blocks of 320 samples into 8 blocks of
 * 65 bytes.
 */
public final class WideFormatHandler extends FormatHandler {
  /**
   * Sets both the sample count asked for and the size of the output buffer, which must stay in
   * step.
   */
  private static final int BLOCKS = 8;
  private final GsmCodec codec = new GsmCodec();

  WideFormatHandler(AudioFormat format, DecodeSession session) {
    super(format, session);
  }

  @Override
  protected final int getPacketSamples() {
    return BLOCKS * 320;
  }

  @Override
  protected final void encode(short[] samples) throws RdplibException, InterruptedException {
    // 8 × 65 = 520 bytes, one 65-byte block for each 320 samples given by getPacketSamples.
    byte[] data = new byte[BLOCKS * 65];
    this.codec.encodeSamples(samples, data);
    this.session.sendPacket(data, data.length);
  }
}
