package unnamed;

/**
 * System parameter sent in the Client System Parameters Update PDU.
 */
final class SysParamCaret extends SysParamType
{
	@Override
	public final int getParamId()
	{
		// A fixed identifier that ClientSysParamPdu writes as a 32-bit value.
		return 37;
	}

}
