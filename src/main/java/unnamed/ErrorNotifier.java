package unnamed;

/**
 * Forwards errors of the RPC-over-HTTP channels to the reporter.
 */
public final class ErrorNotifier {
	private ErrorReporter listener;

	public ErrorNotifier(ErrorReporter listener) {
		this.listener = listener;
	}

	public final void notifyError(Exception e) {
		if (listener != null) {
			listener.reportError(e);
		}
	}
}
