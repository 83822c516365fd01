/*
 * Handles the server handshake on the rail channel. read keeps the 4-byte build number. process
 * then sends, in order, the client's own handshake, a status order, four system parameter updates
 * and finally the execute order built from the session's program, directory and arguments.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Handshake PDU. On receiving it the client answers with its own handshake,
 * its status, its system parameters and the request to execute the
 * application.
 */
public final class HandshakePdu extends RailPdu
{
	private int buildNumber;

	@Override
	public final int getType()
	{
		return 5;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset)
	{
		int e = 4;
		buildNumber = buffer.readIntLE(offset);
		return offset + e;
	}

	@Override
	public final int write(SendingBuffer buffer)
	{
		// A handshake created with new keeps buildNumber at 0, so the reply process sends carries
		// 0.
		buffer.writeIntLE(4, buildNumber);

		return 4;
	}

	@Override
	public final void process(RailChannel channel) throws RdplibException, InterruptedException
	{
		if (DebugConfig.debugEnabled)
			System.out.println("RailVirtualChannel: received Handshake PDU:" + this);

		channel.sendPdu(new HandshakePdu());
		channel.sendPdu(new ClientStatusPdu());

		// One object is reused for all four parameters. This works because sendPdu calls write
		// into a fresh buffer before returning, so changing sysParam afterwards does not alter
		// data already encoded.
		ClientSysParamPdu csp = new ClientSysParamPdu();

		csp.sysParam = new SysParamCaret();
		channel.sendPdu(csp);

		csp.sysParam = new SysParamDragFullWindows();
		channel.sendPdu(csp);

		csp.sysParam = new SysParamMouseTrails();
		channel.sendPdu(csp);

		csp.sysParam = new SysParamKeyboardCues();
		channel.sendPdu(csp);

		AudioOutput sess = channel.session;
		sess.railChannel.sendPdu(
				new ClientExecutePdu(sess.exeOrFile, sess.workingDir, sess.arguments));
	}

	@Override
	public final String toString()
	{
		return "HandshakePdu [mBuildNumber=" + buildNumber + "]";
	}

}
