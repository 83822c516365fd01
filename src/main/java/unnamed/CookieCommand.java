/*
 * Command 0x03 carrying one UUID in payload. write() emits the UUID and then the base part, and
 * read() decodes only the UUID.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CookieCommand extends Command
{
	UuidCodec payload = new UuidCodec();

	@Override
	public final int getType()
	{
		return 0x03;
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
