/*
 * Command 0x0C carrying one UUID: read() decodes it into payload, and write() emits it before the
 * base command part.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ClientCookieCommand extends Command
{
	public final UuidCodec payload = new UuidCodec();

	@Override
	public final int getType()
	{
		return 0x0C;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		pos = payload.writeUuid(bw, pos);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		payload.readUuid(is);
	}
}
