/*
 * Base class for bitmap headers whose subclasses supply the dimensions. readPixelBits unpacks a
 * 1-bit-per-pixel image, most significant bit first, from the buffer's backing array into a
 * row-major BitSet.
 */
package unnamed;

import java.util.BitSet;

public abstract class BitmapHeader
{
	public BitSet bits = null;

	/**
	 * getWidth and getHeight must already return the parsed size, so subclasses call this only
	 * after reading their header fields.
	 */
	protected final int readPixelBits(ReceivingBuffer in, int position)
	{
		int p = position;
		
		int srcWidth = getWidth();
		int srcHeight = getHeight();

		this.bits = new BitSet(srcWidth * srcHeight);
		byte[] src = in.buffer.array();

		// bytes per source scanline
		final int alignedWidth = (srcWidth + 7) / 8;

		for (int y = 0; y < srcHeight; y++) {
			final int dstRow2 = alignedWidth * y;
			final int dstRow = srcWidth * y;
			for (int x = 0; x < srcWidth; x++) {
				// Pixel x of row y comes from bit 7-(x%8) of byte x/8 in that row. For example,
				// width 10 gives 2 bytes per row.
				bits.set(dstRow + x, (0 == (src[p + (x / 8) + dstRow2] & (0x80 >> (x % 8)))) ? false : true);
			}
		}
		
		// total bit data is padded to a multiple of 4 bytes
		p += ((((alignedWidth * srcHeight) + 3) / 4) * 4);
		
		// Returns the offset past the padded block. For example, width 10 and height 3 give 6
		// bytes, which round up to 8.
		return p;
	}
	
	public abstract int getCacheId();
	public abstract int getBpp();
	public abstract int getLength();
	public abstract int getWidth();
	public abstract int getHeight();
}
