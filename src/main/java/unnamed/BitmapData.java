/*
 * Parses one bitmap record from a ReceivingBuffer into public fields: a flags word, a palette
 * pair, the dimensions, and then the pixel and mask byte arrays, whose lengths come from the
 * header.
 */
package unnamed;

public final class BitmapData
{
	int bitmapFlags = 0;
	public ShortPair palette = new ShortPair();
	public int width = 0;
	public int height = 0;
	private int maskLength = 0;
	private int dataLength = 0;
	public byte[] data = null;
	public byte[] mask = null;
	
	/**
	 * Reads each little-endian 16-bit field in turn and returns the offset just past the mask
	 * bytes, so the caller can go on to the next record. The mask length is read before the data
	 * length, but the data bytes come before the mask bytes.
	 */
	public final int readBitmap(ReceivingBuffer in, int position)
	{
		int p = position;
		
        this.bitmapFlags = in.readUShortLE(p);
        p += 2;
        
        p = this.palette.read(in, p);
		
        this.width = in.readUShortLE(p);
        p += 2;
        
        this.height = in.readUShortLE(p);
        p += 2;

        this.maskLength = in.readUShortLE(p);
        p += 2;

        this.dataLength = in.readUShortLE(p);
        p += 2;

        this.data = new byte[this.dataLength];
        
        in.readBytes(p, this.data, this.dataLength);
        p += this.dataLength;
        
        this.mask = new byte[this.maskLength];

        in.readBytes(p, this.mask, this.maskLength);
        p += this.maskLength;
        
        return p;
	}
}
