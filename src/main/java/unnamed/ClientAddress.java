/*
 * Base for a client address: subclasses give the type code and parse their own fields, and write()
 * adds the 4-byte type.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class ClientAddress
{
	public abstract int getType();

	public int write(ByteWriter bw, int pos)
	{
		bw.writeInt(pos += 4, getType());
		return pos;
	}

	public abstract void read(InputStream is) throws IOException;
}
