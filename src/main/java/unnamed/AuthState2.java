/*
 * Authentication progress of RdpAuthHandler: INITIAL, then SENT_AUTHENTICATE, then CONNECTED.
 */
package unnamed;

enum AuthState2 {
    INITIAL,
    SENT_AUTHENTICATE,
    CONNECTED
}
