package unnamed;

/**
 * Client System Parameters Update PDU: sent from the client to the server to
 * specify the value of a system parameter.
 */
public final class ClientSysParamPdu extends RailPdu
{
	public SysParamType sysParam;

	@Override
	public final int getType()
	{
		return 3;
	}

	/**
	 * sysParam must be set before sending; its 32-bit identifier and the body byte add to the
	 * returned size.
	 */
	@Override
	public final int write(SendingBuffer buffer)
	{
		int o = 0;

		{
			int e = 1;
			int systemParam = 0;
			buffer.writeByte(o + e, systemParam);
			o += e;
		}

		{
			int e = 4;
			buffer.writeIntLE(o + e, sysParam.getParamId());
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
