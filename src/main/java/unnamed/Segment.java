/*
 * A capability segment that reports its type code, reads and writes itself at buffer offsets, and
 * applies its settings to an RdpLayer.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class Segment
{
	public abstract int getCapabilityType();
	public abstract int readFrom(ReceivingBuffer in, int position, int length) throws RdplibException;
	public abstract int writeTo(SendingBuffer in, int position);
	public abstract void apply(RdpLayer _layer) throws RdplibException;
}
