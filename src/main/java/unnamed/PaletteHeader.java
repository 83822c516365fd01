/*
 * Reads an 8-byte palette header and keeps only its second 16-bit word as size.
 */
package unnamed;

public final class PaletteHeader
{
	int size = 0;
	
	public final int readHeader(ReceivingBuffer in, int position)
	{
		int p = position;
		
		p += 2;
		
		this.size = in.readUShortLE(p);
		p += 2;
		
		in.readUShortLE(p);
		p += 2;
		
		in.readUShortLE(p);
		p += 2;
		
		return p;
	}
}
