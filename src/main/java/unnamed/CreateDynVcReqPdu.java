/*
 * Handles a request to open a dynamic channel by name. computeLength must run before handle: it
 * takes priority from header bits 2–3 and the id width from bits 0–1, then reads the id and the
 * name. handle creates and registers a channel when a factory matches, and always replies with a
 * status, the id and a header byte.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final public class CreateDynVcReqPdu extends DvcPacket {
	private int channelId;
	private int channelIdSizeCode;
	private String channelName;
	private int priority;
	
	public CreateDynVcReqPdu(int header) {
		super(header);
	}

	@Override final public void handle(DynamicVirtualChannel channel, ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		if (DebugConfig.debugEnabled)
    		System.out.println("DynVcManager: Received CreateDynVcReqPdu: " + this);
		
		int result;
    	
		// The lookup uses the upper-cased name, so factories are found only under upper-case keys.
		// The new channel is wired to this manager before it is put in channelPriorities, where
		// data packets find it.
		DynVcChannelFactory factory = channel.channelsByName.get(channelName.toUpperCase());
    	if (factory != null) {
    		DynVcChannel ch = factory.createChannel();
            ch.manager = channel;
            ch.channelId = channelId;
            ch.channelIdSizeCode = channelIdSizeCode;
            
            channel.channelPriorities.put(channelId, ch);
            result = 0;
    	}
    	else
            result = (int)0xC0000001;
    	
    	//Prepare the response to the server
    	
    	int packageLength = 0;
    	
    	SendingBuffer sendBuffer = SendingBuffer.create();
    	
    	sendBuffer.writeIntLE(packageLength += 0x4, result);
    	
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
		
		sendBuffer.writeByte(packageLength += 0x1, 0x10 | channelIdSizeCode);
		
		channel.sendData(sendBuffer, packageLength, packageLength, false);
	}

	@Override public int computeLength(ReceivingBuffer buffer, int pduOffset, final int totalLength) {
		final int startOffset = pduOffset;
		priority = (type >>> 2) & 0x03;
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
		// One byte less than what follows the id is taken as the name. For example, totalLength 12
		// with a 1-byte id leaves 10 name bytes, and a remainder of 1 or fewer leaves the name
		// empty.
		int bytesLeftV = totalLength - (pduOffset - startOffset) - 1;
		if (bytesLeftV > 0)
		{
			channelName = buffer.readAnsiString(pduOffset, bytesLeftV);
			pduOffset += bytesLeftV;
		}
		else
			channelName = "";
		return pduOffset;
	}

	@Override
	public String toString() {
		return "CreateDynVcReqPdu [mChannelId=" + channelId
				+ ", mChannelIdSizeCode=" + channelIdSizeCode + ", mChannelName="
				+ channelName + ", mPri=" + priority + ", getHeader()=" + type
				+ "]";
	}
}
