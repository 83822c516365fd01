package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An RTS command ([MS-RPCH] 2.2.3.5): a 4-byte type followed by its body. Subclasses write their
 * body backwards first and then call super.write for the type.
 */
public abstract class Command {
	public abstract int getType();

	public int write(ByteWriter bw, int pos) {
		bw.writeInt(pos += 4, getType());
		return pos;
	}

	/**
	 * Reads the body; the type has already been read by readCommand.
	 */
	public abstract void read(InputStream is) throws IOException;

	/**
	 * Reads the command type and returns an empty command of that type.
	 */
	public static Command readCommand(InputStream is) throws IOException {
		int type = (int) RdpUtils.readLittleEndian(is, 4);
		switch (type) {
		case 0:
			return new ReceiveWindowSizeCommand();
		case 1:
			return new FlowControlAckCommand();
		case 2:
			// ConnectionTimeout
			return new ProtocolVersionCommand();
		case 3:
			return new CookieCommand();
		case 4:
			// ChannelLifetime
			return new ReceiveWindowCommand();
		case 5:
			// ClientKeepalive
			return new KeepAliveIntervalCommand();
		case 6:
			// Version
			return new PduFields();
		case 7:
			// Empty
			return new NopCommand();
		case 8:
			// Padding
			return new VersionCommand();
		case 9:
			// NegativeANCE
			return new ReservedCommand9();
		case 10:
			// ANCE
			return new PaddingCommand();
		case 11:
			return new ClientAddressCommand();
		case 12:
			// AssociationGroupId
			return new ClientCookieCommand();
		case 13:
			// Destination
			return new ServiceMessageCommand();
		case 14:
			// PingTrafficSentNotify
			return new ReservedCommand14();
		default:
			throw new ParseException2("Unknown RTS command type: " + type);
		}
	}
}
