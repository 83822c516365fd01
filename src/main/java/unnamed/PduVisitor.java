/*
 * Each server Pdu's accept calls the matching overload here, giving the handler one typed method
 * per message kind, each able to block or fail.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Receives the AUDIO_INPUT messages the server sends.
 */
public interface PduVisitor {
  void visit(VersionPdu pdu) throws RdplibException, InterruptedException;

  void visit(FormatsPdu pdu) throws RdplibException, InterruptedException;

  void visit(OpenPdu pdu) throws RdplibException, InterruptedException;

  void visit(FormatChangePdu pdu) throws RdplibException, InterruptedException;
}
