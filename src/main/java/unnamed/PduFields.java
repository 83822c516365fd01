package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Type 6 (Version) command carrying the RPC over HTTP v2 version. COMMON is the shared instance
 * with version 1 that every PDU the client sends carries.
 */
public final class PduFields extends Command
{
	public static final PduFields COMMON = new PduFields();

	static
	{
		COMMON.version = 1;
	}

	int version;

	@Override
	public final int getType()
	{
		return 6;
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
