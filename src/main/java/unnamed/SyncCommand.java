/*
 * Handles a message with no body: parseLength consumes nothing, and handle only asks the
 * RdpdrChannel to announce its devices. Writing it throws a RuntimeException.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class SyncCommand extends IrpHandler
{
    @Override
    public final int getSize() {
        return 21836;
    }
    
    @Override
    public final int parseLength(final ReceivingBuffer packetReader, final int n) {
        return n;
    }
    
    @Override
    public final int write(final SendingBuffer packetWriter) {
        throw new RuntimeException();
    }
    
    @Override
    public final void handle(final RdpdrChannel clientSession, final ReceivingBuffer packetReader, final int n) throws RdplibException, InterruptedException {
        clientSession.announceDevices();
    }
}
