/*
 * Clears the engine's input and thread-started flags, then passes the certificate error to the
 * listener's onServerError.
 */
package unnamed;

final class ReconnectRunnable implements Runnable {
  private RdpClientEngine client;
  private CertificateError target;

  ReconnectRunnable(RdpClientEngine vb, CertificateError ex1) {
    client = vb;
    target = ex1;
  }

  @Override
  public final void run() {
    RdpClientEngine rdpclientengine = client;
    rdpclientengine.inputEnabled = false;
    rdpclientengine.threadStarted = false;
    rdpclientengine.listener.onServerError(target);
  }
}
