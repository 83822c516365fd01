/*
 * Shows an error message once. Every run clears input, but the message reaches showMessage only
 * while threadStarted is set, and clearing that flag drops later reports until a new thread
 * starts.
 */
package unnamed;

final class ReportErrorTask implements Runnable
{
    private RdpClientEngine engine;
    private String message;

    ReportErrorTask(RdpClientEngine engine, String message) {
        this.engine = engine;
        this.message = message;
    }

    public final void run() {
        engine.inputEnabled = false;
        if (engine.threadStarted) {
            engine.threadStarted = false;
            engine.listener.showMessage(message);
        }
    }
}
