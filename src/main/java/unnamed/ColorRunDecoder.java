/*
 * Decodes rcw pairs of delta-coded ints. Flag bytes carry one bit per value, most significant bit
 * first, and a clear bit means a compressed increment follows after the flag bytes. Each value is
 * the value two slots earlier plus its increment.
 */
package unnamed;

public final class ColorRunDecoder
{
	final int[] values;
	
	ColorRunDecoder(int rcw)
	{
		values = new int[rcw<<1];
	}
	
	final int decodeRuns(ReceivingBuffer in, int index)
	{
		// For example, rcw 5 gives 10 values and 2 flag bytes; the loop stops after value 10 and
		// leaves the rest of the second byte unused.
		int byteCount = (values.length/2+3)/4;
		
		// compressed values follow the flag bytes
		int pos = index + byteCount;
		
		int n = 0;
		int storedColor = 0;
		
		int num[] = new int[1]; 

		for(int m=0; m<byteCount; m++)
		{
			int color = in.readByte(index+m);
			
			for(int j=0; j<8 && n<values.length; j++, n++)
			{
				switch(n)
				{
					// The first two values have no predecessor two slots back, so they start from
					// 0.
					case 0:
						storedColor = 0x00000000;
						break;

					case 1:
						storedColor = 0x00000000;
						break;

					default:
						storedColor = values[n-2];
						break;
				}

				num[0] = 0;

				if(0 == (color & (0x1 << (7-j))))
				{
					pos = RdpUtils.readCompressedInt(in, pos, num);
				}

				storedColor += num[0];
				values[n] = storedColor;
			}

		}

		// Returns the offset just past the last compressed increment read.
		return pos;
	}
}
