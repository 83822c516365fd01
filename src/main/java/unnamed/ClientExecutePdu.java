/*
 * Builds the order that asks the server to start a program. The constructor stores the program,
 * working directory and arguments. write encodes each one as UTF-16LE, caps its length, and lays
 * down the data, the three byte lengths and a flags value. RailChannel.sendPdu then adds the
 * header after the returned length. read and process throw, and RailChannel also throws on an
 * incoming type 1.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Client Execute PDU: sent from the client to the server to start an
 * application on the server.
 */
public final class ClientExecutePdu extends RailPdu
{
	/**
	 * Any of the three values may be null or empty; write then records a length of 0 and writes no
	 * bytes for it.
	 */
	private final String exeOrFile;
	private final String workingDir;
	private final String arguments;

	ClientExecutePdu(String ExeOrFile, String WorkingDir, String Arguments)
	{
		exeOrFile = ExeOrFile;
		workingDir = WorkingDir;
		arguments = Arguments;
	}

	@Override
	public final int getType()
	{
		return 1;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset)
	{
		throw new RuntimeException();
	}

	@Override
	public final int write(SendingBuffer buffer)
	{
		// Each value is written at the running offset after that offset has moved past it, so the
		// calls go from the last field to the first: Arguments, WorkingDir, ExeOrFile, the three
		// lengths, then flags. Example: "a.exe" alone is 10 bytes, plus four 2-byte fields, so
		// write returns 18.
		int o = 0;
		int argumentsLen = 0;
		int workingDirLen = 0;
		int cbExeOrFile = 0;

		{
			if (arguments != null)
			{
				byte[] bytes;
				try
				{
					bytes = arguments.getBytes("UTF-16LE");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException(e);
				}
				argumentsLen = bytes.length;
				if (argumentsLen > 0)
				{
					if (argumentsLen > 16000)
					{
						System.err
								.println("ClientExecutePdu: Arguments field length " + argumentsLen
										+ "exceeds 16000, tuncated.");
						// The cap counts bytes, so 16000 bytes is 8000 UTF-16 units, and the
						// length field carries the capped value.
						argumentsLen = 16000;
					}
					o += argumentsLen;
					buffer.writeBytesRange(o, bytes, 0, argumentsLen);
				}
			}
			if (workingDir != null)
			{
				byte[] bytes;
				try
				{
					bytes = workingDir.getBytes("UTF-16LE");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException(e);
				}
				workingDirLen = bytes.length;
				if (workingDirLen > 0)
				{
					if (workingDirLen > 520)
					{
						System.err
								.println("ClientExecutePdu: WorkingDir field length " + workingDirLen
										+ "exceeds 520, tuncated.");
						workingDirLen = 520;
					}
					o += workingDirLen;
					buffer.writeBytesRange(o, bytes, 0, workingDirLen);
				}
			}

			if (exeOrFile != null)
			{
				byte[] bytes;
				try
				{
					bytes = exeOrFile.getBytes("UTF-16LE");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException(e);
				}
				cbExeOrFile = bytes.length;
				if (cbExeOrFile > 0)
				{
					if (cbExeOrFile > 520)
					{
						System.err
								.println("ClientExecutePdu: ExeOrFile field length " + cbExeOrFile
										+ "exceeds 520, tuncated.");
						cbExeOrFile = 520;
					}
					o += cbExeOrFile;
					buffer.writeBytesRange(o, bytes, 0, cbExeOrFile);
				}
			}
		}
		{
			int i;
			i = 2;
			o += i;
			buffer.writeShortLE(o, argumentsLen);
			o += i;
			buffer.writeShortLE(o, workingDirLen);
			o += i;
			buffer.writeShortLE(o, cbExeOrFile);
			o += i;
			// flags
			buffer.writeShortLE(o, 9);
			return o;
		}
	}

	@Override
	public final void process(RailChannel channel)
	{
		throw new RuntimeException();
	}

}
