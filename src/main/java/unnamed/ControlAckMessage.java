/*
 * Control PDU of type 4; executing it calls the handler's onAck callback.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ControlAckMessage extends ControlPdu {
        public final int getType() {
            return 4;
        }

        public final void execute(ControlMessageHandler handler) throws RdplibException, InterruptedException {
            handler.onAck();
        }
}
