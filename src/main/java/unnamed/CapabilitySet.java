/*
 * Base for one capability set that CapabilitiesPdu creates by type, reads from just past its
 * header, and writes back.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class CapabilitySet {
	public abstract int read(ReceivingBuffer reader, int offset);
	public abstract int write(SendingBuffer writer, int offset);
	public abstract void process(RdpdrChannel rdpChannel) throws RdplibException;
}
