/*
 * Restarts the protocol: clears both flags, then startProtocolThread waits for the old thread to
 * finish and starts a new one.
 */
package unnamed;

final class RestartProtocolTask implements Runnable
{
    private RdpClientEngine engine;

    RestartProtocolTask(RdpClientEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        engine.inputEnabled = false;
        engine.threadStarted = false;
        engine.startProtocolThread();
    }
}
