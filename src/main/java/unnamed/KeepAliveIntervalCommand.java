/*
 * Command 5 with a 4-byte millisecond timeout: write() emits the value before the base part, and
 * read() takes it little-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class KeepAliveIntervalCommand extends Command
{
	public int timeoutMillis;

	@Override
	public final int getType()
	{
		return 5;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		bw.writeInt(pos += 4, timeoutMillis);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		timeoutMillis = (int) RdpUtils.readLittleEndian(is, 4);
	}
}
