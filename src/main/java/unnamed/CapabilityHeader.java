/*
 * Type and length of one clipboard capability record, filled by ClipboardCapabilities.readFrom.
 */
package unnamed;

public final class CapabilityHeader {
	int type, length;
}
