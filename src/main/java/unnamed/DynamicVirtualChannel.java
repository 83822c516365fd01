/*
 * Channel named drdynvc that reads one header byte per PDU and maps its high nibble to a DvcPacket
 * subclass. The chosen packet measures the rest of the buffer and then handles it. Factories
 * registered through addChannel are kept by upper-cased name, open channels by an integer key, and
 * pendingSeq starts at 1.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.HashMap;
import java.util.Map;

// Обрабатывает пакеты динамического виртуального канала
public final class DynamicVirtualChannel extends ChannelBase{
	
	int pendingSeq;
	Map<String, DynVcChannelFactory> channelsByName;
	public Map<Integer, DynVcChannel> channelPriorities;
	
	public DynamicVirtualChannel(RdpLayer drdynvc, SecurityLayer channelConfig) {
		super(drdynvc, channelConfig);
		this.pendingSeq = 1;
        this.channelsByName = new HashMap<String, DynVcChannelFactory>();
        this.channelPriorities = new HashMap<Integer, DynVcChannel>();
	}
	
	@Override
	public final String getName() {
		return "drdynvc";
	}
	
	@Override
	public final int getOptions() {
		return -1065353216;
	}
	
	public final void addChannel(DynVcChannelFactory dynamicChannel) {
		// The key is upper-cased, so a second factory whose name differs only in case, or not at
		// all, replaces the first.
		this.channelsByName.put(dynamicChannel.getName().toUpperCase(), dynamicChannel);
	}
	
	@Override
	protected final void handleChannelPdu(ReceivingBuffer packetReader, final int n, final int n2) throws RdplibException, InterruptedException {
		final int unsignedByte = packetReader.readByte(n);
		int n3 = n + 1;
		DvcPacket dvcPacket;
		// The command is bits 4 to 7 of the byte. For 0x35 it is 3, which gives a DataDynVcReqPdu;
		// the low nibble stays inside the byte passed to the constructor.
		switch (unsignedByte >>> 4 & 0xF) {
		case 5: {
			dvcPacket = new CapsDynVcReqPdu(unsignedByte);
			break;
		}
		case 4: {
			dvcPacket = new CloseDynVcReqPdu(unsignedByte);
			break;
		}
		case 3: {
			dvcPacket = new DataDynVcReqPdu(unsignedByte);
			break;
		}
		case 1: {
			dvcPacket = new CreateDynVcReqPdu(unsignedByte);
			break;
		}
		case 2: {
			dvcPacket = new DataFirstDynVcReqPdu(unsignedByte);
			break;
		}
		default: {
			dvcPacket = null;
			break;
		}
		}
		// Commands 0 and 6 to 15 are dropped without reading further.
		if (dvcPacket == null) {
			return;
		}
		// n3 is one past the header and n2 - (n3 - n) is what remains. For n=10 and n2=20, the
		// body starts at 11 with 19 bytes, and computeLength's result becomes handle's third
		// argument.
		dvcPacket.handle(this, packetReader, dvcPacket.computeLength(packetReader, n3, n2 - (n3 - n)));
	}
}
