/*
 * Drains TpktLayer.sendQueue in FIFO order and sends each buffer on the layer's lowerLayer. An
 * IOException is reported to layer.socket and ends the thread. An interrupt, as sent by
 * TpktLayer.shutdown, ends it quietly.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class TpktSendThread extends Thread
{
    private WeakReference owner;

    public TpktSendThread(TpktLayer layer)
    {
        super("TPKT Layer Sending Thread");
        this.owner = new WeakReference(layer);
    }

    @Override
    public final void run()
    {
        if (DebugConfig.debugEnabled)
        {
            System.out.println("Starting TPKT Layer Sending Thread");
        }

        // Resolved once; the local keeps the layer reachable while the thread runs.
        TpktLayer layer = (TpktLayer) this.owner.get();

        try
        {
            while (true)
            {
                // take blocks until enqueue puts a buffer, so an idle thread just waits.
                ByteBuffer buffer = (ByteBuffer) layer.sendQueue.take();

                layer.lowerLayer.send(buffer);
            }
        }
        catch (IOException e)
        {
            layer.socket.reportException(e);
        }
        catch (InterruptedException e)
        {
            if (DebugConfig.debugEnabled)
            {
                e.printStackTrace(System.out);
            }
        }

        if (DebugConfig.debugEnabled)
        {
            System.out.println("Finishing TPKT Layer Sending Thread");
        }
    }
}
