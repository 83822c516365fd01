/*
 * Handles the "rail" virtual channel. handleChannelPdu reads a 2-byte order type and a 2-byte
 * length, builds the matching RailPdu, and calls read and then process. sendPdu encodes a RailPdu
 * body and adds the header. The session field gives orders access to the program to launch and to
 * the sending channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class RailChannel extends ChannelBase
{
	final AudioOutput session;

	public RailChannel(RdpLayer parent, SecurityLayer secLayer, AudioOutput session)
	{
		super(parent, secLayer);
		this.session = session;
	}

	@Override
	public final String getName()
	{
		return "rail";
	}

	@Override
	public final int getOptions()
	{
		return 0x80900000;
	}

	@Override
	protected final void handleChannelPdu(ReceivingBuffer buffer, int offset, int positionThatMayBeDifferent)
			throws RdplibException, InterruptedException
	{
		RailPdu pdu = null;

		int e;
		int railOrderType;
		int railOrderLength;

		{
			e = 2;
			railOrderType = buffer.readUShortLE(offset);
			offset += e;

			e = 2;
			railOrderLength = buffer.readUShortLE(offset);
			offset += e;
		}

		// Only types 3, 5 and 128 are handled. Types 9, 10, 13 and 15 are dropped silently, and
		// every other type throws a RuntimeException.
		switch (railOrderType)
		{
			case 1:
				throw new RuntimeException();

			case 2:
				throw new RuntimeException();

			case 3:
				pdu = new ServerSysParamPdu();
				break;

			case 4:
				throw new RuntimeException();

			case 5:
				pdu = new HandshakePdu();
				break;

			case 6:
				throw new RuntimeException();

			case 8:
				throw new RuntimeException();

			case 9:
			case 10:
			case 13:
			case 15:
				pdu = null;
				break;

			case 11:
				throw new RuntimeException();

			case 12:
				throw new RuntimeException();

			case 14:
				throw new RuntimeException();

			case 128:
				pdu = new ExecResultPdu();
				break;

			default:
				throw new RuntimeException();
		}

		// orders without a handler are ignored
		if (pdu == null)
			return;

		// The offset returned by read is not used.
		pdu.read(buffer, offset);

		pdu.process(this);
	}

	final void sendPdu(RailPdu pdu) throws RdplibException, InterruptedException
	{
		SendingBuffer sbuf = SendingBuffer.create();

		int total = 0;
		int e;

		{
			e = pdu.write(sbuf);
			// write returns the body length. The header is then placed past it, in the same
			// end-relative way, with the length first and then the type.
			int aftervar = e;

			total += aftervar;
		}

		// header: order length, then order type
		e = 2;
		total += e;
		// The length counts the whole order, header included. Example: a 4-byte status body gives
		// total 6, a length of 8, and type 11 at 8; sendData then gets 8.
		sbuf.writeShortLE(total, total + e);

		total += e;
		sbuf.writeShortLE(total, pdu.getType());

		sendData(sbuf, total, total, true);
	}
}
