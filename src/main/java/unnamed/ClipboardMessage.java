/*
 * Defines each clipboard PDU. getType supplies the header type, and writeTo writes the body
 * backwards and returns its size. readFrom parses a received body, and process acts on it given
 * the header flags.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class ClipboardMessage {
  public abstract int getType();

  public abstract int writeTo(SendingBuffer sendingbuffer);

  public abstract int readFrom(ReceivingBuffer buffer, int offset, int length);

  public abstract void process(ClipboardChannel clipboardchannel, int i) throws RdplibException, InterruptedException;
}
