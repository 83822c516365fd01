/*
 * An int buffer sized to four times the requested capacity.
 */
package unnamed;

public final class PixelBuffer
{
	final int[] buffer;
	
	PixelBuffer(int capacity)
	{
		buffer = new int[capacity<<2];
	}
}
