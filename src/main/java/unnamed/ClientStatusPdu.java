package unnamed;

/**
 * Client Status PDU: sent from the client to the server to describe the
 * client's RemoteApp status.
 */
public final class ClientStatusPdu extends RailPdu
{
	@Override
	public final int getType()
	{
		return 11;
	}

	@Override
	public final int write(SendingBuffer buffer)
	{
		int o = 0;

		{
			// The body is a single 32-bit flags field of zero, so the size returned is 4.
			int e = 4;
			int flags = 0;
			buffer.writeIntLE(e, flags);
			o += e;
		}

		return o;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset)
	{
		throw new RuntimeException();
	}

	@Override
	public final void process(RailChannel channel)
	{
		throw new RuntimeException();
	}

}
