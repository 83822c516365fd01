/*
 * Input-channel PDU contract: a type id, read returning the index past its fields, write returning
 * its payload size, and handle acting on the session.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class ChannelPdu {
  public abstract int getType();

  public abstract void handle(ChannelSession session)
      throws RdplibException, InterruptedException;

  public abstract int read(ReceivingBuffer buffer, int index);

  public abstract int write(SendingBuffer buffer);
}
