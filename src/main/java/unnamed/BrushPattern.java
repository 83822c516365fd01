/*
 * An 8x8 brush tile stored as 64 row-major 32-bit colors. It is built from cached brush bytes, a
 * mono first row plus seven rows, a BitSet, or palette indices. The PatternOps methods then tile
 * it over w-by-h pixel arrays, each combining the tile with source pixels by one fixed bitwise
 * formula.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

public final class BrushPattern extends PatternOps
{
	/**
	 * Indexed by (y<<3)+x. Every raster method wraps coordinates with %8, so the tile repeats
	 * every 8 pixels from array position 0.
	 */
	private int[] _pattern = new int[8 * 8];
	
	/**
	 * Accepts only 8x8 brushes. Format code 4 yields 16-bit pixels and code 5 yields 24-bit
	 * pixels, each either palettised or raw depending on len; any other code or length throws.
	 */
	BrushPattern(int bpp, int cx, int cy, byte[] data, int pos, int len) throws RdplibException
	{
		if(8 != cx || 8 != cy)
		{
			throw new RdplibException("Only 8x8 brushes are supporeted");
		}
		
		switch(bpp)
		{
			case 4:
				switch(len)
				{
					case 24:

						for(int i = 0; i < _pattern.length; i++)
						{
							// Twenty-four bytes are 16 bytes of 2-bit indices followed by four
							// 2-byte colors. For example, i=5 takes byte pos+1 shifted right by 4,
							// and index k selects the color at pos+16+2k.
							_pattern[i] = RdpUtils.convertPixelAt(data, pos + 16 + ((0x3 & (data[pos + (i / 4)] >> (6 - ((i % 4) << 1)))) << 1), 16); 
						}
						break;

					case 128:

						for(int i = 0; i < _pattern.length; i++)
						{
							// One hundred twenty-eight bytes are 64 raw 2-byte pixels.
							_pattern[i] = RdpUtils.convertPixelAt(data, pos + (i << 1), 16);
						}
						break;

					default:

						throw new RdplibException("Incorrect cached bitmap data length:" + len); //$NON-NLS-1$
				}
				break;

			case 5:
				switch(len)
				{
					case 28:

						for(int i = 0; i < _pattern.length; i++)
						{
							// Twenty-eight bytes are 16 bytes of 2-bit indices followed by four
							// 3-byte colors at pos+16+3k.
							_pattern[i] = RdpUtils.convertPixelAt(data, pos + 16 + ((0x3 & (data[pos + (i / 4)] >> (6 - ((i % 4) << 1)))) * 3), 24); 
						}
						break;

					case 192:

						for(int i = 0; i < _pattern.length; i++)
						{
							// One hundred ninety-two bytes are 64 raw 3-byte pixels.
							_pattern[i] = RdpUtils.convertPixelAt(data, pos + 3 * i, 24);
						}
						break;

					default:

						throw new RdplibException("Incorrect cached bitmap data length:" + len); //$NON-NLS-1$
				}
				break;

			default:

				throw new RdplibException("Unrecognized cache bitmap format: " + bpp); //$NON-NLS-1$
		}
	}
	
	BrushPattern(int firstRow, byte[] otherRows, int orgX, int orgY, int setColor, int clearColor)
	{
		for(int y = 0; y < 8; y++)
		{
			// row index shifted by the brush origin, the first row is passed separately
			int row = (7 - (y - (orgY & 7))) & 7;
			int b;
			// With orgY 0, y=0 maps to row 7, which is otherRows[6], and y=7 maps to row 0, so
			// firstRow fills the bottom line.
			if(row == 0)
			{
				b = firstRow;
			}
			else
			{
				b = otherRows[row - 1] & 0xff;
			}
			for(int x = 0; x < 8; x++)
			{
				// With orgX 0, x=0 tests bit 0x80 and x=7 tests bit 0x01, so the leftmost pixel is
				// the high bit.
				int bx = 1 << ((7 - (x - (orgX & 7))) & 7);
				if(0 != (bx & b))
				{
					_pattern[(y << 3) + x] = setColor;					
				}
				else
				{
					_pattern[(y << 3) + x] = clearColor;
				}
			}
		}
	}
	
	/**
	 * Bit i of the BitSet decides pixel i; unset or absent bits take clearColor.
	 */
	BrushPattern(BitSet pattern, int clearColor, int setColor)
	{
		for (int i = 0; i < _pattern.length; i++) {
			if (pattern.get(i)) {
				_pattern[i] = setColor;
			} else {
				_pattern[i] = clearColor;
			}

		}
	}
	
	BrushPattern(byte[] pattern, int[] palette32)
	{
		for (int i = 0; i < _pattern.length; i++) {
			// Each of the first 64 bytes is masked to 0..255 and looked up in palette32.
			_pattern[i] = palette32[pattern[i] & 0xff];
		}
	}

	/**
	 * dst32 and src32 in these methods are w*h row-major arrays with no stride, and the tile
	 * origin is their element 0. Only copyRect uses explicit positions and strides.
	 */
	@Override
	public final void fillRow(int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = _pattern[((y % 8) << 3) + (x % 8)];
			}
		}
	}


	@Override
	public final void fillRowInverted(int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = ~_pattern[((y % 8) << 3) + (x % 8)];
			}
		}

	}

	@Override
	public final void copyPattern(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = src32[(y * w) + x]
						^ _pattern[((y % 8) << 3) + (x % 8)];
			}
		}

	}

	@Override
	public final void copyPatternInverted(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = src32[(y * w) + x]
						& _pattern[((y % 8) << 3) + (x % 8)];
			}
		}

	}

	@Override
	public final void invertInto(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = ~(src32[(y * w) + x] & _pattern[((y % 8) << 3) + (x % 8)]);
			}
		}

	}

	@Override
	public final void copyRect(int[] src32, int srcPos, int srcStride, int[] dst32, int dstPos, int dstStride,
			int w, int h) {
		
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The tile row restarts at the top of the copied rectangle, not at the array
				// origin, because y counts from the first copied row.
				dst32[dstPos + x] = ~src32[srcPos + x] | _pattern[((y % 8) << 3) + (x % 8)];
			}

			srcPos += srcStride;
			dstPos += dstStride;
		}

	}

	@Override
	public final void copyPatternMasked(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = src32[(y * w) + x]
						| _pattern[((y % 8) << 3) + (x % 8)];
			}
		}

	}

	@Override
	public final void invertMasked(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = ~(src32[(y * w) + x] | _pattern[((y % 8) << 3) + (x % 8)]);
			}
		}

	}

	@Override
	public final void invertSolid(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = ~(src32[(y * w) + x] ^ _pattern[((y % 8) << 3) + (x % 8)]);
			}
		}

	}

	@Override
	public final void copyPatternSolid(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = src32[(y * w) + x]
						& ~_pattern[((y % 8) << 3) + (x % 8)];
			}
		}

	}

	@Override
	public final void copyPatternBlend(int[] src32, int[] dst32, int w, int h)
	{
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				dst32[(y * w) + x] = src32[(y * w) + x]
						| (~_pattern[((y % 8) << 3) + (x % 8)]);
			}
		}

	}
}
