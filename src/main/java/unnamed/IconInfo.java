/*
 * Decodes one icon from a receive buffer into private fields, which only toString exposes. It
 * reads the cache position, the bit depth and the size, then three byte lengths, then the data
 * blocks.
 */
package unnamed;

/**
 * Icon information: cache position, dimensions, bit depth and the optional
 * mask, color table and color bits of an icon.
 */
public final class IconInfo
{
	private byte[] bitsMasks;
	private byte[] colorTables;
	private byte[] bitsColors;
	private int bitsPerPixel;
	private int cacheEntry;
	private int cacheId;
	private int height;
	private int width;

	public final int readIconInfo(ReceivingBuffer buffer, int offset)
	{
		int e;

		e = 2;
		cacheEntry = buffer.readUShortLE(offset);
		offset += e;

		e = 1;
		cacheId = buffer.readByte(offset);
		offset += e;

		e = 1;
		// The depth is stored before it is checked, so an unsupported value leaves bitsPerPixel
		// set when the exception is thrown.
		int bpp = buffer.readByte(offset);
		offset += e;

		bitsPerPixel = bpp;

		switch (bpp)
		{
			case 1:
			case 4:
			case 8:
			case 16:
			case 24:
			case 32:
				// supported bit depths
				break;

			default:
				throw new RuntimeException();
		}

		e = 2;
		width = buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		height = buffer.readUShortLE(offset);
		offset += e;

		int cbColorTable = 0;
		switch (bitsPerPixel)
		{
			// only palettized formats carry a color table length
			case 1:
			case 4:
			case 8:
				e = 2;
				cbColorTable = buffer.readUShortLE(offset);
				offset += e;
				break;

			default:
				// no color table
				break;
		}

		e = 2;
		// Variable length
		int cbBitsMask = buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		// Variable length
		int cbBitsColor = buffer.readUShortLE(offset);
		offset += e;

		// The data comes in the order mask, color table, color bits, which differs from the order
		// of the length fields. Example: 32 bpp, mask 32, color 1024 consumes 12 header bytes plus
		// 1056. A zero length leaves that array null.
		if (cbBitsMask > 0)
		{
			bitsMasks = new byte[cbBitsMask];
			buffer.readBytes(offset, bitsMasks, cbBitsMask);
			offset += cbBitsMask;
		}

		if (cbColorTable > 0)
		{
			colorTables = new byte[cbColorTable];
			buffer.readBytes(offset, colorTables, cbColorTable);
			offset += cbColorTable;
		}

		if (cbBitsColor > 0)
		{
			bitsColors = new byte[cbBitsColor];
			buffer.readBytes(offset, bitsColors, cbBitsColor);
			offset += cbBitsColor;
		}

		return offset;
	}

	@Override
	public final String toString()
	{
		return "IconInfo [mBitsColors[" + (bitsColors != null ? bitsColors.length + "]" : null)
				+ ", mBitsMasks[" + (bitsMasks != null ? bitsMasks.length + "]" : null)
				+ ", mBitsPerPixel=" + bitsPerPixel
				+ ", mCacheEntry=" + cacheEntry + ", mCacheId=" + cacheId
				+ ", mColorTables[" + (colorTables != null ? colorTables.length + "]" : null)
				+ ", mHeight=" + height
				+ ", mWidth=" + width + "]";
	}

}
