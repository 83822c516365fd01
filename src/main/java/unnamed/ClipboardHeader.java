/*
 * Carries the fields of the 8-byte clipboard PDU header: a 16-bit type, 16-bit flags and a 32-bit
 * body length.
 */
package unnamed;

public final class ClipboardHeader {
  int msgType;
  int msgFlags;
  int dataLength;
}
