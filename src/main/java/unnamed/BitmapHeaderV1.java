/*
 * Fixed-layout header: five little-endian 16-bit fields (cache id, bpp, flags, width, height),
 * followed by the pixel bits that the base class decodes.
 */
package unnamed;

public final class BitmapHeaderV1 extends BitmapHeader
{
	private int _cacheId;
	private short _bpp;
	private short _flags;
	private int _width;
	private int _height;
	
	/**
	 * Width and height are stored before readPixelBits runs because the base class sizes the
	 * BitSet from them. Returns the offset after the padded pixel data.
	 */
	final int readHeader(ReceivingBuffer in, int position)
	{
		int p = position;
		
		this._cacheId = in.readUShortLE(p);
		p += 2;
		
		this._bpp = (short)in.readUShortLE(p);
		p += 2;
		
		this._flags = (short)in.readUShortLE(p);
		p += 2;
		
		this._width = in.readUShortLE(p);
		p += 2;
		
		this._height = in.readUShortLE(p);
		p += 2;
		
		p = readPixelBits(in, p);
		
		return p;
	}
	
	@Override
	public final int getCacheId()
	{
		return _cacheId;
	}
	
	@Override
	public final int getBpp()
	{
		return _bpp;
	}
	
	@Override
	public final int getLength()
	{
		// Reports the value read into _flags.
		return _flags;
	}
	
	@Override
	public final int getWidth()
	{
		return _width;
	}
	
	@Override
	public final int getHeight()
	{
		return _height;
	}
}
