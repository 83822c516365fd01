/*
 * Plain holder for a byte array together with length, offset and flags values.
 */
package unnamed;

public final class PacketBuffer {
	public byte[] data;
	public int length, offset, flags;
}
