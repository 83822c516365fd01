/*
 * Posted when no error is pending; it only clears the engine's inputEnabled flag, which stops key
 * input.
 */
package unnamed;

final class ClearPendingTask implements Runnable
{
    private RdpClientEngine engine;

    ClearPendingTask(RdpClientEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        engine.inputEnabled = false;
    }
}
