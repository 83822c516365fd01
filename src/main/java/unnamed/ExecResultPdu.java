/*
 * Parses the server's reply to a client execute order and turns any failure status into an
 * RdplibException. RailChannel creates it for order type 128, calls read and then process, and a
 * status of 0 lets process return quietly.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Server Execute Result PDU: sent from the server to the client after it
 * attempted to execute the application requested by a Client Execute PDU.
 */
public final class ExecResultPdu extends RailPdu
{
	private int status;
	private String appName;

	@Override
	public final int getType()
	{
		return 128;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset)
	{
		int e;
		e = 2;
		// This first 2-byte field is skipped; only the status that follows is kept.
		buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		status = buffer.readUShortLE(offset);
		offset += e;

		e = 4;
		buffer.readIntLE(offset);
		offset += e;

		// padding
		offset += 2;

		int cchExeOrFile = 0;
		{
			int i = 2;
			cchExeOrFile = buffer.readUShortLE(offset);
			offset += i;
		}

		if (cchExeOrFile > 0)
		{
			// The length is handled as a byte count, since the offset moves on by cchExeOrFile.
			// With a length of 0, appName stays null and the error text prints "null".
			appName = buffer.readUnicodeString(offset, cchExeOrFile);
			offset += cchExeOrFile;
		}

		return offset;
	}

	@Override
	public final int write(SendingBuffer buffer)
	{
		throw new RuntimeException();
	}

	@Override
	public final void process(RailChannel channel) throws RdplibException
	{
		AudioOutput self = channel.session;

		// Example: status 5 with appName "notepad" throws "...could not be found. Application
		// name: notepad". Code 4 is not listed, so it takes the default branch.
		if (status != 0)
		{
			StringBuilder sb = new StringBuilder();
			switch (status)
			{
				case 1:
					sb.append("The RemoteApp server is not monitoring the current input desktop.");
					break;

				case 2:
					sb.append("The RemoteApp request PDU was malformed.");
					break;

				case 3:
					sb.append(
							"The requested RemoteApp application was blocked by policy from being launched on the server.");
					break;

				case 5:
					sb.append(
							"The requested RemoteApp application or file path could not be found.");
					break;

				case 6:
					sb.append(
							"The requested RemoteApp application failed to start because an unspecified error occurred on the server.");
					break;

				case 7:
					sb.append(
							"The requested RemoteApp application failed to start because the remote session is locked.");
					break;

				default:
					sb.append("Unrecognized RemoteApp result code ").append(status);
					break;
			}

			sb.append(" Application name: ").append(appName);

			throw new RdplibException(sb.toString());
		}
	}

}
