/*
 * Lists the connection phases of a session; ProtocolThread sets a session back to INITIAL before
 * each connection attempt.
 */
package unnamed;

public enum ConnectionState {
  INITIAL,
  NEGOTIATION,
  RUNNING;
}
