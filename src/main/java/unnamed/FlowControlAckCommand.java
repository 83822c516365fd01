/*
 * Command 1 acknowledging flow control with a bytes-received count, an available window and a
 * UUID.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class FlowControlAckCommand extends Command
{
	int bytesReceived;

	int availableWindow;

	UuidCodec payloadBlock = new UuidCodec();

	@Override
	public final int getType()
	{
		return 1;
	}

	@Override
	public final int write(ByteWriter bw, int pos)
	{
		// Fields are written in the reverse of read()'s order, with the UUID first and
		// bytesReceived last.
		pos = payloadBlock.writeUuid(bw, pos);
		pos += 4;
		bw.writeInt(pos, availableWindow);
		pos += 4;
		bw.writeInt(pos, bytesReceived);
		return super.write(bw, pos);
	}

	@Override
	public final void read(InputStream is) throws IOException
	{
		bytesReceived = (int) RdpUtils.readLittleEndian(is, 4);
		availableWindow = (int) RdpUtils.readLittleEndian(is, 4);
		payloadBlock.readUuid(is);
	}

	@Override
	public final String toString()
	{
		return "FlowControlAckCommand: mBytesReceived=" + bytesReceived + ", mAvailableWindow=" + availableWindow;
	}
}
