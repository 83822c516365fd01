/*
 * Command 0x04 with one 4-byte value, written before the base part and read little-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ReceiveWindowCommand extends Command
{
	public int value;

	@Override
	public final int getType()
	{
		return 0x04;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		bw.writeInt(pos += 4, value);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		value = (int) RdpUtils.readLittleEndian(is, 4);
	}
}
