package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * A message of the AUDIO_INPUT dynamic channel. The one-byte MessageId (getType) goes in front of
 * the body that write produces; read starts after it.
 */
public abstract class Pdu {
  public abstract int getType();

  public abstract int write(SendingBuffer writer);

  public abstract int read(ReceivingBuffer reader, int position);

  public abstract void accept(PduVisitor visitor) throws RdplibException, InterruptedException;
}
