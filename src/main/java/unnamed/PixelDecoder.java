/*
 * Expands a BitmapData's packed pixels into one int per pixel, row-major, assuming no padding at
 * the end of each row.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class PixelDecoder
{
	public BitmapData bitmap;
	public int bpp;
	public int[] data;
	
	final void decodePixels(BitmapData source, int bpp, int[] palette32) throws RdplibException
	{
		this.bitmap = source;
		this.bpp = bpp;
		
		// Holds width*height entries; bitmap.data must be long enough for that many pixels at the
		// given depth.
		this.data = new int[this.bitmap.width*this.bitmap.height];

		// convert current bitmap data to 32 bit color array

		for(int pos=0; pos<data.length; pos++)
		{
			switch(bpp)
			{
				case 8:
					// pixels = index for palette color
					data[pos] = palette32[(int)bitmap.data[pos]&0xff];
					break;

				case 16:
				case 15:
					data[pos] = RdpUtils.convertPixelAt(bitmap.data, (pos<<1), bpp);
					break;
				
				case 4:
					byte b = bitmap.data[pos/2];
					// At 4 bpp even positions take the high nibble: pos 0 shifts right by 4, pos 1
					// by 0.
					data[pos] = palette32[0xf&(int)(b>>(1-pos%2)*4)];
					break;

				case 2:
					b = bitmap.data[pos/4];
					// At 2 bpp pixel 0 uses the top two bits of its byte and pixel 3 the bottom
					// two.
					data[pos] = palette32[0x3&(int)(b>>(3-pos%4)*2)];
					break;

				case 1:
					b = bitmap.data[pos/8];
					// At 1 bpp the palette is ignored, and each bit maps directly to black or
					// white.
					data[pos] = (0==(0x1&(int)(b>>(7-pos%8)))) ? 0x000000 : 0xffffff;
					break;

				case 24:
					data[pos] = RdpUtils.convertPixelAt(bitmap.data, (pos * 3), bpp);
					break;

				case 32:
					data[pos] = RdpUtils.convertPixelAt(bitmap.data, (pos<<2), bpp);
					break;

				default:
					// Any other depth throws an unchecked exception with no message.
					throw new RuntimeException();
			}
		}
	}
}
