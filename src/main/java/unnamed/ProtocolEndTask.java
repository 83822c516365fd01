/*
 * End-of-protocol task: clears the input and started flags, then tells the listener through
 * onClosed that the session is closed.
 */
package unnamed;

final class ProtocolEndTask implements Runnable
{
    private RdpClientEngine engine;

    ProtocolEndTask(RdpClientEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        engine.inputEnabled = false;
        engine.threadStarted = false;
        engine.listener.onClosed();
    }
}
