/*
 * A fixed table of 256 int colors, one per byte value.
 */
package unnamed;

public final class ColorTable
{
	int[] colors = new int[256];
}
