package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * IPv6 client address of the ClientAddress command ([MS-RPCH] 2.2.3.5.12): type 1, 16 address
 * bytes, then 12 bytes of padding.
 */
public final class Ipv6Address extends ClientAddress
{
	byte[] address = new byte[16];

	@Override
	public final int getType()
	{
		return 1;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		// padding
		pos += 12;
		bw.reserve(pos);
		for (int i = address.length - 1; i >= 0; i--)
		{
			bw.writeByte(++pos, address[i]);
		}
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		for (int i = 0; i < address.length; i++)
		{
			address[i] = (byte) is.read();
		}
		RdpUtils.readLittleEndian(is, 4);
		RdpUtils.readLittleEndian(is, 8);
	}
}
