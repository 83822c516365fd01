/*
 * Receives messages on a channel with a fixed name and option value. It checks a 2-byte version
 * and a 2-byte type, then hands itself, with its ControlContext, to the handler for that type.
 */
package unnamed;

public final class ControlChannel extends ChannelBase {
	final ControlContext context;
	
	public ControlChannel(RdpLayer rdpLayer, SecurityLayer securityLayer, ControlContext context) {
		super(rdpLayer, securityLayer);
		this.context = context;
	}

	@Override final public String getName() {
		return "XTRALOG";
	}

	@Override final public int getOptions() {
		return -1065353216;
	}

	@Override final protected void handleChannelPdu(ReceivingBuffer buffer, int offset, final int length) {
		int version = buffer.readUShortLE(offset);
		offset += 2;
		// Messages with a version other than 0 are logged and dropped rather than failing the
		// channel.
		if (version != 0)
		{
			System.err.println("ControlVirtualChannel: Received a message with unsupported protocol version:" + version);
			return;
		}
		
		int type = buffer.readUShortLE(offset);
		
		
		ControlHandler handler;
		// Only type 0 is handled; any other type throws out of handleChannelPdu.
		switch (type)
		{
		case 0:
			handler = new ChannelOpenHandler();
			break;
			default:
				throw new RuntimeException();
		}
		
		handler.handle(this);
	}
}
