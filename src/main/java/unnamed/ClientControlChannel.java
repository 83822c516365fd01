/*
 * Concrete ControlChannel2 bound to its parent channel, with no behavior of its own.
 */
package unnamed;

public final class ClientControlChannel extends ControlChannel2 {
    public ClientControlChannel(RemoteAssistanceChannel parent) {
        super(parent);
    }
}
