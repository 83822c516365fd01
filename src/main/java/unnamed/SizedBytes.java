/*
 * Pairs a byte array with a separate length count; both start unset.
 */
package unnamed;

public final class SizedBytes
{
	public int length = 0;
	public byte[] data = null;
}
