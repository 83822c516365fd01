/*
 * Action that ControlChannel picks per message type and runs with itself.
 */
package unnamed;

public abstract class ControlHandler {
	public abstract void handle(ControlChannel channel);
}
