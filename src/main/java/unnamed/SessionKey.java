/*
 * Serializable holder for a sequence number and a 16-byte session key buffer.
 */
package unnamed;

import java.io.Serializable;

public final class SessionKey implements Serializable {
    public int sequence = 0;
    public byte[] sessionKey = new byte[16];
}
