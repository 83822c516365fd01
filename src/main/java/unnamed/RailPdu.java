/*
 * Base for rail orders. getType gives the type that RailChannel writes or dispatches on, write
 * returns the body length, read returns the next offset, and process acts on the parsed order.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class RailPdu
{
	public abstract int getType();

	public abstract int write(SendingBuffer buffer);

	public abstract int read(ReceivingBuffer buffer, int offset);

	public abstract void process(RailChannel channel) throws RdplibException, InterruptedException;
}
