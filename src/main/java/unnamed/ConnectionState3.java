package unnamed;

/**
 * X.224 steps of RdpConnection: nothing sent, Connection Request sent, Connection Confirm received.
 */
public enum ConnectionState3 {
    INITIAL,
    WAITING_CC,
    CONNECTED;
}
