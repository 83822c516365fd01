/*
 * A 4-byte header of flags, reserved bits and length, with a shared INSTANCE that has flags 1 and
 * zero length.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PduHeader3
{
	public static final PduHeader3 INSTANCE = new PduHeader3();

	static
	{
		INSTANCE.flags = 1;
		INSTANCE.reserved = 0;
		INSTANCE.length = 0;
	}

	int flags;
	int reserved;
	int length;

	public final int write(ByteWriter bw, int pos)
	{
		pos += 2 + 1;
		bw.writeByte(pos, length);
		++pos;
		// Flags fill the high nibble and reserved fills the low one, so flags 1 and reserved 0
		// give 0x10; read() splits them the same way.
		int flagsAndReserved = flags << 4;
		flagsAndReserved |= reserved;
		bw.writeByte(pos, flagsAndReserved);
		return pos;
	}

	public final void read(InputStream is) throws IOException
	{
		int flagsAndReserved = is.read();
		flags = (flagsAndReserved >> 4) & 0x0F;
		reserved = flagsAndReserved & 0x0F;
		length = is.read();
		is.skip(2);
	}
}
