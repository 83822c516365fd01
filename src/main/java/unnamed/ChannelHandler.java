/*
 * Base for sub-channel handlers: getChannelName keys the routing, and onMessage receives each
 * payload.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

abstract class ChannelHandler {
    public abstract String getChannelName();

    protected abstract void onMessage(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException;
}
