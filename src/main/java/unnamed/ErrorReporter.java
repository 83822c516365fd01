/*
 * Passes an exception to the engine held by engineHolder. It does so only while the transport's
 * connected flag, read under that flag's own lock, is true. A null holder drops the exception.
 */
package unnamed;

public final class ErrorReporter {

	public ErrorReporter(TsgTransportLayer transportLayer, EngineHolder engineHolder) {
		this.connected = transportLayer;
		this.engineHolder = engineHolder;
	}
	
	private TsgTransportLayer connected;
	private EngineHolder engineHolder;
	
	public final void reportError(Exception excep) {
		synchronized(connected.connected) {
			if (!connected.connected.booleanValue()) {
				return;
			}
		}
		if (engineHolder != null) {
			engineHolder.engine.reportException(excep);
		}
	}

}
