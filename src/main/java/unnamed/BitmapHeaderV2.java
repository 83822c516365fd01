/*
 * Compact header: a one-byte cache id, then bpp and flags as signed variable-length fields and
 * width and height as unsigned variable-length fields, followed by the base class pixel bits.
 */
package unnamed;

public final class BitmapHeaderV2 extends BitmapHeader
{
	private int _cacheId = 0;
	private SignedVarIntField _bpp = new SignedVarIntField((byte)0);
	private SignedVarIntField _flags = new SignedVarIntField((byte)0);
	private VarUIntField _width = new VarUIntField();
	private VarUIntField _height = new VarUIntField();
	
	/**
	 * Each field reader returns the next offset, so the statement order is the wire order. The
	 * dimensions must be read before readPixelBits.
	 */
	final int readHeader(ReceivingBuffer in, int position)
	{
		int p = position;
		
		this._cacheId = in.readByte(p);
		p++;
		
		p = _bpp.read(in, p);
		p = _flags.read(in, p);
		
		p = _width.read(in, p);
		p = _height.read(in, p);
		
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
		return _bpp.value;
	}
	
	@Override
	public final int getLength()
	{
		return _flags.value;
	}
	
	@Override
	public final int getWidth()
	{
		return _width.value;
	}
	
	@Override
	public final int getHeight()
	{
		return _height.value;
	}
}
