/*
 * Checked exception carrying an integer error code, read back through getErrorCode.
 */
package unnamed;

@SuppressWarnings("serial")
public final class RpcException extends Exception {
	private final int errorCode;

	public final int getErrorCode() {
		return errorCode;
	}

	RpcException(int errorCode) {
		this.errorCode = errorCode;
	}
}
