/*
 * Base for control PDUs: writeHeader advances the index by 4 and writes the type there, while
 * skipPayload and execute default to no payload and no action.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class ControlPdu {
  public abstract int getType();

  public int writeHeader(SendingBuffer buffer, int index) {
    MessageHeader header = new MessageHeader();
    header.type = getType();
    index += 4;
    buffer.writeIntLE(index, header.type);
    return index;
  }

  public int skipPayload(ReceivingBuffer buffer, int index) {
    return index;
  }

  public void execute(ControlMessageHandler session)
      throws RdplibException, InterruptedException {
    // Stub
  }
}
