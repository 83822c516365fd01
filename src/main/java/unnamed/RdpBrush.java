/*
 * Decodes a brush from raw bytes into one of three forms chosen by style: a 64-bit mono mask, 64
 * colour bytes, or a BrushPattern. Only the field for that form is set.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

public final class RdpBrush {
	final int style;
	final BitSet bitPattern;
	final byte[] pattern;
	final PatternOps brushBitmap;
	
	RdpBrush(int brushStyle, int param1, int param2, byte[] bmpData, int pos, int len) throws RdplibException {
		this.style = brushStyle;
		switch (this.style) {
			case 1: // monochrome brush
				/* Pattern defined by 2 colors in bmpData */
				this.bitPattern = new BitSet(64);
				if (8 != len) throw new RdplibException("Incorrect byte count for 1 bpp brush ");
				for (int i = 0; i < 64; i++) {
					// Rows are read bottom first, and the high bit of each byte is the leftmost
					// pixel. i=0 tests 0x80 of bmpData[pos+7], and i=63 tests 0x01 of
					// bmpData[pos].
					bitPattern.set(i, ((1 << (7 - (i % 8))) & bmpData[pos+ (7 - (i / 8))]) != 0);
				}
				this.pattern = null;
				this.brushBitmap = null;
				break;
			case 3: // cached brush
				/* Read the pattern */
				this.pattern = new byte[64];
				this.bitPattern = null;
				switch(len) {
				case 20:
					/* Old style (paletted) pattern */
					for (int i = 0; i < 64; i++) {
						// Sixteen bytes hold four 2-bit indices each, high bits first, into four
						// colour bytes at pos+16. i=5 reads bits 5..4 of bmpData[pos+1].
						int palIndex = ((bmpData[pos+(i / 4)] >> (6 - ((i % 4) << 1))) & 0x3); 
						this.pattern[i] = bmpData[pos+16+palIndex];
					}
					break;
				case 64:
					/* New style 8x8 brush */
					System.arraycopy(bmpData, pos, this.pattern, 0, this.pattern.length);
					break;
				default:
					throw new RdplibException("Incorrect cached bitmap data length:"+len);
				}
				this.brushBitmap = null;
				break;
			default:
				this.brushBitmap = new BrushPattern(this.style, param1, param2, bmpData, pos, len);
				this.bitPattern = null;
				this.pattern = null;
				break;
		}		
	}
	
	
}
