/*
 * Holds the brush fields of a drawing order and turns them into a PatternOps fill. readFields
 * decodes only the fields whose presence bits are set and leaves the others at their previous
 * values. createBrush then uses the style byte to pick a cached brush, a solid color, a null
 * pattern or an 8x8 mono pattern, converting colors with the given bpp and palette.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.Arrays;

public final class BrushInfo
{
	private GenericColor _backColor = new GenericColor();
	private GenericColor _foreColor = new GenericColor();
	private int _brushOrgX = 0;
	private int _brushOrgY = 0;
	private int _brushStyle = 0;
	private int _brushHatch = 0;
	/**
	 * Rows 1 to 7 of a custom mono pattern; row 0 comes from _brushHatch.
	 */
	private byte[] _brushExtra = new byte[7];
	
	/**
	 * fieldIndex is a one-element array so the caller's running field counter advances here. Each
	 * of the seven checks increments it whether or not the field is present, so it always moves by
	 * 7.
	 */
	final int readFields(ReceivingBuffer in, int position, int orderFieldsPresent, int[] fieldIndex)
	{
		int p = position;
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			p = _backColor.read(in, p);
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			p = _foreColor.read(in, p);
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			_brushOrgX = in.readByte(p); p++;
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			_brushOrgY = in.readByte(p); p++;
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			_brushStyle = in.readByte(p); p++;
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			_brushHatch = in.readByte(p); p++;
		}
		
		if(RdpUtils.isBitSet(orderFieldsPresent, fieldIndex[0]++))
		{
			in.readBytes(p, _brushExtra, _brushExtra.length);
			p += _brushExtra.length;
		}
		
		return p;
	}
	
	/*
	 * 0     0x00000000     BS_SOLID
	 * 1     0x00000001     BS_NULL
	 * 2     0x00000002     BS_HATCHED
	 * 3     0x00000003     BS_PATTERN
	 * 
	 * 0     0x00000000     HS_HORIZONTAL
	 * 1     0x00000001     HS_VERTICAL
	 * 2     0x00000002     HS_FDIAGONAL
	 * 3     0x00000003     HS_BDIAGONAL
	 * 4     0x00000004     HS_CROSS
	 * 5     0x00000005     HS_DIAGCROSS
	 * 
	 */
	final PatternOps createBrush(int bpp, int[] palette32, RdpBrush[] cache) throws RdplibException
	{
		PatternOps brush = null;
		// if brushStyle has 0x80 flag, then brush is from cache
		if(0 != (_brushStyle & 0x80))
		{
			// With the 0x80 cache flag set, the hatch byte is reused as the cache slot number. An
			// index at or past cache.length throws instead of reading the array.
			int cacheIndex = _brushHatch;
			if(cacheIndex >= cache.length)
			{
				throw new RdplibException("Incorrect brush cache index.");
			}
			
			// Both colors are converted before the switch, although only the mono cached style
			// uses them.
			int foreColor = RdpUtils.convertPixel((byte)_foreColor.redOrPaletteIndex, (byte)_foreColor.green, (byte)_foreColor.blue, bpp, palette32);
			int backColor = RdpUtils.convertPixel((byte)_backColor.redOrPaletteIndex, (byte)_backColor.green, (byte)_backColor.blue, bpp, palette32);
	
			
			RdpBrush rdpBrush = cache[cacheIndex];
			// Cached style 3 holds per-pixel palette indices and style 1 a mono BitSet. Any other
			// style returns the cached brushBitmap object itself, shared with the cache.
			switch(rdpBrush.style)
			{
				case 3:
					// custom brush
					brush = new BrushPattern(rdpBrush.pattern, palette32);
					break;
					
				case 1:
					// mono brush
					brush = new BrushPattern(rdpBrush.bitPattern, foreColor, backColor);
					break;
					
				default:
					brush = rdpBrush.brushBitmap;
				break;
			} 
		}
		else
		{
			// The 0x80 bit is masked off here; styles above 3 reach the default case and throw.
			switch(_brushStyle & 0x7f)
			{
				case 0:
					// solid
					
					int foreColor = RdpUtils.convertPixel((byte)_foreColor.redOrPaletteIndex, (byte)_foreColor.green, (byte)_foreColor.blue, bpp, palette32);
					// Solid brushes use only the fore color.
					brush = new ConstantRasterOp(foreColor);
					break;
					
				case 1:
					// null
					brush = new NullPattern();
					break;
					
				case 2:
					// hatched
					//TODO: implement
					//	0     0x00000000     HS_HORIZONTAL
					//	1     0x00000001     HS_VERTICAL
					//	2     0x00000002     HS_FDIAGONAL
					//	3     0x00000003     HS_BDIAGONAL
					//	4     0x00000004     HS_CROSS
					//	5     0x00000005     HS_DIAGCROSS
					
					System.out.println("BS_HATCHED brush pattern is not implemented, using NullPattern instead.");
					
					brush = new NullPattern();
					break;
					
				case 3:
					// custom brush
					
					foreColor = RdpUtils.convertPixel((byte)_foreColor.redOrPaletteIndex, (byte)_foreColor.green, (byte)_foreColor.blue, bpp, palette32);
					int backColor = RdpUtils.convertPixel((byte)_backColor.redOrPaletteIndex, (byte)_backColor.green, (byte)_backColor.blue, bpp, palette32);
					// The argument order maps set bits to the back color and clear bits to the
					// fore color. The hatch byte is the first pattern row, and the origin shifts
					// the tile.
					brush = new BrushPattern(_brushHatch, this._brushExtra, this._brushOrgX, this._brushOrgY, backColor, foreColor);
					break; 
					
				default:
					throw new RdplibException("Unrecognized brush style: " + (_brushStyle & 0x7f));
			}
		}
		
		return brush;
	}
	
	@Override
	public final String toString()
	{
		return "BrushInfoField [_backColor=" //$NON-NLS-1$
				+ _backColor
				+ ", _brushExtra=" //$NON-NLS-1$
				+ Arrays.toString(_brushExtra)
				+ ", _brushHatch=" + _brushHatch + ", _brushOrgX=" + _brushOrgX //$NON-NLS-1$ //$NON-NLS-2$
				+ ", _brushOrgY=" + _brushOrgY //$NON-NLS-1$
				+ ", _brushStyle=" + _brushStyle + ", _foreColor=" //$NON-NLS-1$ //$NON-NLS-2$
				+ _foreColor + "]"; //$NON-NLS-1$
	}
}
