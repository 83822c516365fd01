/*
 * Command 0x0A with no payload: write() emits only the base part, and read() consumes no bytes.
 */
package unnamed;

import java.io.InputStream;

public final class PaddingCommand extends Command
{
	@Override
	public final int getType()
	{
		return 0x0A;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is)
	{
		// Empty.
	}
}
