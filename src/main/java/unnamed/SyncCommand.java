package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class SyncCommand extends ControlMessage
{
    @Override
    public final int getSize() {
        return 21836;
    }
    
    @Override
    public final int parseLength(final PacketReader packetReader, final int n) {
        return n;
    }
    
    @Override
    public final int write(final PacketWriter packetWriter) {
        throw new RuntimeException();
    }
    
    @Override
    public final void handle(final ClientSession clientSession, final PacketReader packetReader, final int n) throws RdplibException, InterruptedException {
        clientSession.announceDevices();
    }
}
