/*
 * Base for dynamic virtual channel PDUs. It keeps the first header byte and leaves measuring and
 * handling the body to subclasses.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class DvcPacket {
	
	/**
	 * The whole first byte as received; DynamicVirtualChannel picks the subclass from its high
	 * four bits.
	 */
	final int type;
	public DvcPacket(final int type) {
		this.type = type;
	}
	
	public abstract int computeLength(final ReceivingBuffer packetReader, final int n, final int n2);
	
	public abstract void handle(final DynamicVirtualChannel p0, final ReceivingBuffer p1, final int p2) throws RdplibException, InterruptedException;
}
