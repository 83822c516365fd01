/*
 * Forwards reported exceptions to an ErrorReporter, dropping them silently when that listener is
 * null.
 */
package unnamed;

public final class RpcExceptionHandler {
	private ErrorReporter listener;

	public RpcExceptionHandler(ErrorReporter listener) {
		this.listener = listener;
	}

	public final void reportException(Exception e) {
		if (listener != null) {
			listener.reportError(e);
		}
	}
}
