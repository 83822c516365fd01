/*
 * Maps audio formats to handlers by their tag. Tag 1 gets a PCM handler and tag 49 a wide handler,
 * and any other tag throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PduUtil {
  public static FormatHandler createPdu(AudioFormat af, DecodeSession decodeSession) {
    switch (af.formatTag) {
    case 1:
      return new PcmFormatHandler(af, decodeSession);
      
    case 49:
      return new WideFormatHandler(af, decodeSession);
      
    default:
      throw new RuntimeException();
    }
  }

  /**
   * Keeps only tag-49 formats at 22050 samples per second or less. A tag-49 format at 44100 is
   * dropped, as is every tag-1 format, and empty input gives an empty array.
   */
  public static AudioFormat[] filterSupportedFormats(AudioFormat[] formats) {
    List<AudioFormat> result = new ArrayList<AudioFormat>();
    for (AudioFormat af : formats) {
      switch (af.formatTag) {
      case 49:
        if (af.samplesPerSec <= 22050)
          result.add(af);
        break;

      default:
        break;
      }
    }
    return result.toArray(new AudioFormat[0]);
  }
}
