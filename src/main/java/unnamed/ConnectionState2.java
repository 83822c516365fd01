/*
 * Handshake steps in the order handlePacket moves through them, ending at CONNECTED.
 */
package unnamed;

public enum ConnectionState2 {
    INITIAL,
    WAITING_CONNECT_RESPONSE,
    WAITING_ATTACH_USER_CONFIRM,
    WAITING_USER_CHANNEL_JOIN_CONFIRM,
    WAITING_IO_CHANNEL_JOIN_CONFIRM,
    WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM,
    CONNECTED;
}
