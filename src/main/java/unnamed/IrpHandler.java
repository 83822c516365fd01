/*
 * Base for the packets RdpdrChannel builds per packet id; the position that parseLength returns is
 * handed to handle, whose default does nothing.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class IrpHandler {
    public abstract int getSize();
    public abstract int write(SendingBuffer buf);
    public abstract int parseLength(ReceivingBuffer buf, int pos);
    public void handle(RdpdrChannel channel, ReceivingBuffer buf, int pos) throws RdplibException, InterruptedException
    {
        
    }
}
