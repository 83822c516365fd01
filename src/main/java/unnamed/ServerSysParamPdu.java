package unnamed;

/**
 * Server System Parameters Update PDU: sent from the server to the client to
 * synchronize a system parameter.
 */
public final class ServerSysParamPdu extends RailPdu
{
	private int paramId;
	private int paramValue;

	@Override
	public final int getType()
	{
		// Order type 3 is shared with ClientSysParamPdu; received type 3 orders are parsed by this
		// class.
		return 3;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset)
	{
		int e;
		e = 4;
		// The body is a 32-bit parameter id followed by a one-byte value.
		paramId = buffer.readIntLE(offset);
		offset += e;

		e = 1;
		paramValue = buffer.readByte(offset);
		offset += e;

		return offset;
	}

	@Override
	public final int write(SendingBuffer buffer)
	{
		throw new RuntimeException();
	}

	@Override
	public final void process(RailChannel ch)
	{
		// No parameter changes any client state here.
		switch (paramId)
		{
			case 17:
			{
				int value = paramValue;
			}

			case 119:
			{
				int value = paramValue;
				break;
			}

			default:
				/* other parameters are ignored */
				break;
		}
	}
}
