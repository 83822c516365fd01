/*
 * Command 0x02 with a 4-byte version: write() emits it before the base part, and read() takes it
 * little-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ProtocolVersionCommand extends Command
{
	public int version;

	@Override
	public final int getType()
	{
		return 0x02;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		bw.writeInt(pos += 4, version);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		version = (int) RdpUtils.readLittleEndian(is, 4);
	}
}
