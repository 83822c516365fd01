/*
 * Type-7 PDU whose body is a single 32-bit little-endian format number. read and write use the
 * same four bytes. The no-argument constructor leaves newFormat at 0 until read fills it.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class FormatChangePdu extends Pdu {
  public int newFormat;

  public FormatChangePdu() {
  }

  public FormatChangePdu(int newFormat) {
    this.newFormat = newFormat;
  }

  @Override
  public final int getType() {
    return 7;
  }

  @Override
  public final int write(SendingBuffer writer) {
    writer.writeIntLE(4, newFormat);
    return 4;
  }

  @Override
  public final int read(ReceivingBuffer reader, int position) {
    newFormat = reader.readIntLE(position);
    // Returns the position just past the four bytes consumed.
    return position + 4;
  }

  @Override
  public final void accept(PduVisitor visitor) throws RdplibException, InterruptedException {
    visitor.visit(this);
  }

  @Override
  public final String toString() {
    return "FormatChangePdu [mNewFormat=" + newFormat + "]";
  }
}
