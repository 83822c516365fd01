package unnamed;

/**
 * A system parameter that the client transmits to the server in the Client
 * System Parameters Update PDU.
 */
abstract class SysParamType
{

	/* identifier of the system parameter */
	public abstract int getParamId();
}
