/*
 * Type-1 PDU carrying one 32-bit little-endian version number. The no-argument constructor sets
 * version to 1 for sending. The byte constructor leaves it at 0 for read to fill.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class VersionPdu extends Pdu {
  public int version;

  public VersionPdu() {
    this.version = 1;
  }
  
  public VersionPdu(byte unused) {
  }

  @Override
  public final int getType() {
    return 1;
  }

  @Override
  public final int write(SendingBuffer writer) {
    writer.writeIntLE(4, version);
    return 4;
  }

  @Override
  public final int read(ReceivingBuffer reader, int position) {
    version = reader.readIntLE(position);
    return position + 4;
  }

  @Override
  public final void accept(PduVisitor visitor) throws RdplibException, InterruptedException {
    visitor.visit(this);
  }

  @Override
  public final String toString() {
    return "VersionPdu [mVersion=" + version + "]";
  }
}
