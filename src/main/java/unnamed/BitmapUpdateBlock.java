package unnamed;

/**
 * One rectangle of a bitmap update (TS_BITMAP_DATA): destination left, top, right and bottom
 * (right and bottom inclusive), the bitmap's width and height, bits per pixel, whether the data
 * is compressed, the data length, and the compressed data header when one is present.
 */
public final class BitmapUpdateBlock {
	public int left, top, right, bottom, width, height, bpp, dataLength;
	public boolean compressed;
	public PaletteHeader paletteHeader;
}
