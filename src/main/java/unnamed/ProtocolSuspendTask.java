/*
 * Suspend task handed to RdpConnection: clears both engine flags and reports onDisconnected to the
 * listener.
 */
package unnamed;

final class ProtocolSuspendTask implements Runnable
{
    private RdpClientEngine engine;

    ProtocolSuspendTask(RdpClientEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        engine.inputEnabled = false;
        engine.threadStarted = false;
        engine.listener.onDisconnected();
    }
}
