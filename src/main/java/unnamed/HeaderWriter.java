/*
 * Writes size, count and id into a header region that starts at offset 4, and returns the offset
 * of the id field.
 */
package unnamed;

public final class HeaderWriter
{
	public int id = 0;
	public int count = 0;
	public int size = 0;

	public final int writeHeader(SendingBuffer out)
	{
		int p = 4;
		
		out.writeIntLE(p, this.size);
		p += 2;
		
		out.writeShortLE(p, this.count);
		p += 2;
		
		out.writeShortLE(p, this.id);

		return p;
	}

}
