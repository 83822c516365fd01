package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.HashMap;
import java.util.Map;

// Обрабатывает пакеты динамического виртуального канала
public final class DynamicVirtualChannel extends VirtualChannelBase{
	
	/**
	 * Sequence counter that starts at 1.
	 */
	int pendingSeq;
	/**
	 * Channels are stored under the upper-case form of their name, so adding a second channel
	 * whose name differs only in case replaces the first.
	 */
	Map channelsByName;
	public Map channelPriorities;
	
	public DynamicVirtualChannel(ChannelContext drdynvc, ChannelConfig channelConfig) {
		super(drdynvc, channelConfig);
		this.pendingSeq = 1;
        this.channelsByName = new HashMap();
        this.channelPriorities = new HashMap();
	}
	
	@Override
	public final String getChannelName() {
		return "drdynvc";
	}
	
	@Override
	public final int getPriority() {
		return -1065353216;
	}
	
	public final void addChannel(DynamicChannel dynamicChannel) {
		this.channelsByName.put(dynamicChannel.getName().toUpperCase(), dynamicChannel);
	}
	
	@Override
	protected final void processPacket(PacketReader packetReader, final int n, final int n2) throws RdplibException, InterruptedException {
		// The high nibble of the header byte selects the packet kind. The whole byte is passed on
		// so subclasses can read the low bits. The body starts one byte later, so the remaining
		// length is n2 minus 1.
		final int unsignedByte = packetReader.readByte(n);
		int n3 = n + 1;
		DvcPacket dvcPacket;
		switch (unsignedByte >>> 4 & 0xF) {
		case 5: {
			dvcPacket = new DvcCapabilitiesRequest(unsignedByte);
			break;
		}
		case 4: {
			dvcPacket = new DvcCloseRequest(unsignedByte);
			break;
		}
		case 3: {
			dvcPacket = new DvcDataPacket(unsignedByte);
			break;
		}
		case 1: {
			dvcPacket = new DvcCreateRequest(unsignedByte);
			break;
		}
		case 2: {
			dvcPacket = new DvcDataFirst(unsignedByte);
			break;
		}
		default: {
			dvcPacket = null;
			break;
		}
		}
		dvcPacket.handle(this, packetReader, dvcPacket.computeLength(packetReader, n3, n2 - (n3 - n)));
	}
}
