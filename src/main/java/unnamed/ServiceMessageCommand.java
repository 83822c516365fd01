/*
 * Command 13 (7 + 6) carrying one 4-byte value. TWO and THREE are shared instances preset to 2 and
 * 3 for PDUs to write.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ServiceMessageCommand extends Command
{
	public static final ServiceMessageCommand TWO = new ServiceMessageCommand();

	static
	{
		// Each static block runs right after its instance is created, in source order.
		TWO.value = 2;
	}

	public static final ServiceMessageCommand THREE = new ServiceMessageCommand();

	static
	{
		THREE.value = 3;
	}

	int value;

	@Override
	public final int getType()
	{
		return 7 + 6;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		bw.writeInt(pos += 4, value);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		value = (int) RdpUtils.readLittleEndian(is, 4);
	}
}
