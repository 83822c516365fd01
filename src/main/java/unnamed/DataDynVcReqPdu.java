/*
 * Carries one data block for an open dynamic channel. computeLength reads the channel id at the
 * width set by the low two header bits and counts everything after it as data; for example,
 * totalLength 100 with a 2-byte id gives dataLength 98. handle then passes the block to the
 * registered channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final public class DataDynVcReqPdu extends DvcPacket {
	private int channelId;
	private int dataLength;
	
	public DataDynVcReqPdu(int header) {
		super(header);
	}

	@Override final public void handle(DynamicVirtualChannel channel, ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		if (DebugConfig.debugEnabled)
    		System.out.println("DynVcManager: Received dataDynVcReqPdu: " + this);
		DynVcChannel ch = channel.channelPriorities.get(channelId);
		// Blocks for an id with no registered channel are dropped without a reply.
		if (ch != null)
		{
			int totalLength = dataLength;
			// A block that continues a message started by DATA_FIRST is added to it; otherwise the
			// channel gets the offset past the id.
			ch.addData(buffer, pduOffset, totalLength);
		}
	}

	@Override public int computeLength(ReceivingBuffer buffer, int pduOffset, final int totalLength) {
		final int startOffset = pduOffset;
		switch (type & 0x03) {
			case 0:
				channelId = buffer.readByte(pduOffset);
				pduOffset += 1;
				break;
			case 1:
				channelId = buffer.readUShortLE(pduOffset);
				pduOffset += 2;
				break;
			case 2:
			case 3:
				channelId = buffer.readIntLE(pduOffset);
				pduOffset += 4;
				break;
			default:
				throw new RuntimeException();
		}
		dataLength = totalLength - (pduOffset - startOffset);
		return pduOffset;
	}

	@Override
	public String toString() {
		return "DataDynVcReqPdu [mChannelId=" + channelId + ", mDataLength="
				+ dataLength + ", getHeader()=" + type + "]";
	}

}
