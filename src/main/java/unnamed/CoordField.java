/*
 * A coordinate that is either replaced by a signed 16-bit little-endian value or adjusted by a
 * signed one-byte delta.
 */
package unnamed;

public final class CoordField
{
	int value = 0;

	public final int readCoord(ReceivingBuffer in, int pos, boolean delta)
	{
		int p = pos;
		
		if(delta)
		{
			// Delta mode builds on the previous value: 100 plus byte 0xFF gives 99.
			this.value += (byte)in.readByte(p);
			p++;
			
		}
		else
		{
			this.value = (short)in.readUShortLE(p);
			p += 2;
		}

		return p;
	}

	@Override
	public final String toString()
	{
		return "CoordField [mValue=" + this.value + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
