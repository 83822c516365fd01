/*
 * Command 0x0B carrying one client address. read() takes a 4-byte little-endian type, with 0
 * picking Ipv4Address and 1 picking Ipv6Address, then lets that object parse its own fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ClientAddressCommand extends Command
{
	private ClientAddress clientAddress;

	@Override
	public final int getType()
	{
		return 0x0B;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		// Only read() sets clientAddress, so write() needs read() to have run first.
		pos = clientAddress.write(bw, pos);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		int type = (int) RdpUtils.readLittleEndian(is, 4);
		switch (type)
		{
		case 0:
			clientAddress = new Ipv4Address();
			break;

		case 1:
			clientAddress = new Ipv6Address();
			break;

		default:
			throw new ParseException2("Unknown client address type: " + type);
		}

		clientAddress.read(is);
	}

}
