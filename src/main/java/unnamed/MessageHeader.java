/*
 * Holds the PDU type while ControlPdu.writeHeader writes it.
 */
package unnamed;

public final class MessageHeader {
  public int type;
}
