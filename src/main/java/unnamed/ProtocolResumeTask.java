/*
 * Always clears input, but calls onResumed only if a protocol thread is marked started. It clears
 * that mark, so a second run calls nothing.
 */
package unnamed;

final class ProtocolResumeTask implements Runnable
{
    private RdpClientEngine engine;

    ProtocolResumeTask(RdpClientEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        engine.inputEnabled = false;
        if (engine.threadStarted) {
            engine.threadStarted = false;
            engine.listener.onResumed();
        }
    }
}
