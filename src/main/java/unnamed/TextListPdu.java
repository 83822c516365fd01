/*
 * Control PDU of type 3 that sends a name and a list of text entries; it can only be written,
 * since skipPayload throws.
 */
package unnamed;

import java.util.ArrayList;

public final class TextListPdu extends ControlPdu {
  String name;
  ArrayList entries = new ArrayList();

  @Override
  public final int getType() {
    return 0x0003;
  }

  @Override
  public final int writeHeader(SendingBuffer buffer, int index) {
    StringBuilder sb = new StringBuilder();
    // Entries must be Strings; each gets its length and a semicolon as a prefix, so "ab" and "c"
    // give "2;ab1;c".
    for (String itr : (ArrayList<String>)this.entries) {
      String line = itr;
      sb.append(line.length() + ";" + line);
    }
    index = RdpUtils.writeUnicodeString(buffer, sb.toString(), index, true);
    index = RdpUtils.writeUnicodeString(buffer, this.name, index, true);
    return super.writeHeader(buffer, index);
  }

  @Override
  public final int skipPayload(ReceivingBuffer buffer, int index) {
    throw new RuntimeException("Not supported");
  }
}
