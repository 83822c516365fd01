/*
 * Handles a close request for a dynamic channel. computeLength reads the channel id, whose width
 * of 1, 2 or 4 bytes comes from the low two header bits. handle relies on those fields: it
 * unregisters and closes the matching channel, then echoes the id back.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final public class CloseDynVcReqPdu extends DvcPacket {
	private int channelId;
	private int channelIdSizeCode;
	
	public CloseDynVcReqPdu(int header) {
		super(header);
	}

	@Override final public void handle(DynamicVirtualChannel channel, ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		if (DebugConfig.debugEnabled)
    		System.out.println("DynVcManager: Received CloseDynVcReqPdu: " + this);
		
		
		
		
		DynVcChannel ch = channel.channelPriorities.get(channelId);
		// An unknown id closes nothing, yet the reply below is still sent.
		if (ch != null) {
			channel.channelPriorities.remove(channelId);
			ch.close();
		}
		
    	int packageLength = 0;
    	
    	SendingBuffer sendBuffer = SendingBuffer.create();
		// The reply repeats the id at its received width. For size code 1 and id 0x0102 it is 2 id
		// bytes, then header byte 0x41, 3 bytes in all.
		switch (channelIdSizeCode) {
			case 0:
				sendBuffer.writeByte(packageLength += 0x1, channelId);
				break;
				case 1:
					sendBuffer.writeShortLE(packageLength += 0x2, channelId);
					break;
					case 2:
					case 3:
						sendBuffer.writeIntLE(packageLength += 0x4, channelId);
						break;
			default:
				throw new RuntimeException();
		}
		
		sendBuffer.writeByte(packageLength += 0x1, 0x40 | channelIdSizeCode);
		
		channel.sendData(sendBuffer, packageLength, packageLength, false);
	}

	@Override public int computeLength(ReceivingBuffer buffer, int pduOffset, final int totalLength) {
		channelIdSizeCode = type & 0x03;
		switch (channelIdSizeCode) {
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
		return pduOffset;
	}
	
	@Override
	public String toString() {
		return "CloseDynVcReqPdu [mChannelId=" + channelId
				+ ", mChannelIdSizeCode=" + channelIdSizeCode + ", getHeader()="
				+ type + "]";
	}

}
