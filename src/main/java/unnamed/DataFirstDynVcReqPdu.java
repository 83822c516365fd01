/*
 * Starts a message that arrives in several data blocks. computeLength reads the channel id, whose
 * width comes from header bits 0–1, and the total message length, whose width of 1, 2 or 4 bytes
 * comes from bits 2–3. The rest of the packet is this first chunk. handle opens the message on the
 * registered channel with this chunk and ignores unknown ids.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final public class DataFirstDynVcReqPdu extends DvcPacket {
	private int channelId;
	private long totalDataLength;
	private int chunkLength;
	
	public DataFirstDynVcReqPdu(int header) {
		super(header);
	}

	@Override final public void handle(DynamicVirtualChannel channel, ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		if (DebugConfig.debugEnabled)
    		System.out.println("DynVcManager: Received DataFirstDynVcReqPdu: " + this);
		
		DynVcChannel ch = channel.channelPriorities.get(channelId);
		if (ch != null)
		{
			long totalLength = totalDataLength;
			int chunk = chunkLength;
			ch.startMessage((int) totalLength, buffer, pduOffset, chunk);
		}
	}
	
	@Override public int computeLength(ReceivingBuffer buffer, int pduOffset, final int totalLength) {
		final int startOffset = pduOffset;
		int fieldLength = (type >>> 2) & 0x03;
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
		
		switch (fieldLength)
		{
			case 0:
				totalDataLength = buffer.readByte(pduOffset);
				pduOffset += 1;
				break;
			case 1:
				totalDataLength = buffer.readUShortLE(pduOffset);
				pduOffset += 2;
				break;
			case 2:
			case 3:
				totalDataLength = buffer.readIntLE(pduOffset);
				pduOffset += 4;
				break;
			default:
				throw new RuntimeException();
		}
		// For example, low bits 1 and bits 2–3 equal to 2 take 2 id bytes and 4 length bytes, so
		// totalLength 50 leaves a 44-byte chunk.
		chunkLength = totalLength - (pduOffset - startOffset);
		return pduOffset;
	}

	@Override
	public String toString() {
		return "DataFirstDynVcReqPdu [mChannelId=" + channelId
				+ ", mChunkLength=" + chunkLength + ", mTotalDataLength="
				+ totalDataLength + ", getHeader()=" + type + "]";
	}
}
