/*
 * Callbacks through which the engine reaches its host: the engine's tasks arrive through postTask,
 * and the task classes call the message and lifecycle methods.
 */
package unnamed;

public interface ClientCallbacks
{
    void showMessage(String message);

    void onServerError(CertificateError certificateError);

    void setConnected(boolean value);

    void showDialog2(String message);

    void postTask(Runnable runnable);

    void onConnected();

    void onResumed();

    void onDisconnected();

    void onClosed();
}
