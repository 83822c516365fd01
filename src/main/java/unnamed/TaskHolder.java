package unnamed;

/**
 * Holds a reference to the running EzConnectTask
 */
public final class TaskHolder {

	/**
	 * Null when no attempt is running; the task clears it when it ends.
	 */
	public EzConnectTask task; 

}
