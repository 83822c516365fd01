/*
 * Type-2 PDU that carries a list of AudioFormat entries behind a count. read takes the count from
 * the first int and skips the int after it. It then reads that many formats one after another,
 * each starting where the last ended. write passes a running byte total n to every call and writes
 * in the opposite order: formats from last to first, then the second int, then the count.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FormatsPdu extends Pdu {
  public AudioFormat[] sndFormats;

  public FormatsPdu() {
  }

  public FormatsPdu(AudioFormat[] sndFormats) {
    this.sndFormats = sndFormats;
  }

  @Override
  public final int getType() {
    return 2;
  }

  @Override
  public final int write(SendingBuffer writer) {
    int n = 0;
    for (int i = sndFormats.length - 1; i >= 0; i--) {
      n = sndFormats[i].write(writer, n);
    }
    // `n += 4` runs before the value is computed, so with 20 bytes of formats the value written is
    // 24 + 4 + 1 = 29. The count then brings the total returned to 28.
    writer.writeIntLE(n += 4, n + 4 + 1);
    writer.writeIntLE(n += 4, sndFormats.length);
    return n;
  }

  @Override
  public final int read(ReceivingBuffer reader, int position) {
    int sndFormatsCount = reader.readIntLE(position);
    // Moves past the count and the int after it. Only the count is kept.
    position += 4 + 4;

    // A negative count is rejected. Zero yields an empty array.
    if (sndFormatsCount < 0) {
      throw new RuntimeException();
    }

    List<AudioFormat> formats = new ArrayList<AudioFormat>();
    for (int i = 0; i < sndFormatsCount; i++) {
      AudioFormat format = new AudioFormat();
      position = format.read(reader, position);
      formats.add(format);
    }
    sndFormats = formats.toArray(new AudioFormat[0]);
    return position;
  }

  @Override
  public final void accept(PduVisitor visitor) throws RdplibException, InterruptedException {
    visitor.visit(this);
  }

  @Override
  public final String toString() {
    return "FormatsPdu [mSndFormats=" + Arrays.toString(sndFormats) + "]";
  }
}
