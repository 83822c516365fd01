/*
 * Shows the gateway logon failed dialog on the session activity reached through the handler's
 * factory.
 */
package unnamed;

final class ConnectionErrorRunnable implements Runnable {
    private ConnectionErrorHandler handler;

    ConnectionErrorRunnable(ConnectionErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.connection.activity.showTsgLogonFailedDialog();
    }
}
