/*
 * Parses a capabilities request and answers it. computeLength must run first: it skips one byte,
 * reads the version and, only for version 2, four priority values, then returns the offset past
 * them. handle then lowers the channel's pendingSeq to that version if the version is smaller, and
 * sends the reply.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final public class CapsDynVcReqPdu extends DvcPacket {
	private int version;
	private int priorityCharge0, priorityCharge1, priorityCharge2, priorityCharge3;
	
	public CapsDynVcReqPdu(int header) {
		super(header);
	}

	@Override final public void handle(DynamicVirtualChannel channel, ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		if (DebugConfig.debugEnabled)
    		System.out.println("DynVcManager: Received CapsDynVcReqPdu: " + this);
    	
		// Keeps the lower value, e.g. pendingSeq 3 and version 2 give 2, which the reply then
		// carries.
		channel.pendingSeq = Math.min(channel.pendingSeq, version);
		
    	SendingBuffer sendBuffer = SendingBuffer.create();
    	
    	int packageLength = 0;
    	
    	// Each write gets the running length after its field, so packageLength ends at 4 and is
    	// passed to sendData as both lengths.
    	sendBuffer.writeShortLE(packageLength += 0x2, channel.pendingSeq);
    	sendBuffer.writeByte(packageLength += 0x1, 0x0);
    	sendBuffer.writeByte(packageLength += 0x1, 0x50);
    	
    	channel.sendData(sendBuffer, packageLength, packageLength, false);
	}

	@Override public int computeLength(ReceivingBuffer buffer, int pduOffset, final int totalLength) {
		pduOffset++;
		version = buffer.readUShortLE(pduOffset);
		pduOffset += 2;
		
		if (version == 2)
		{
			priorityCharge0 = buffer.readUShortLE(pduOffset);
			pduOffset += 2;
			priorityCharge1 = buffer.readUShortLE(pduOffset);
			pduOffset += 2;
			priorityCharge2 = buffer.readUShortLE(pduOffset);
			pduOffset += 2;
			priorityCharge3 = buffer.readUShortLE(pduOffset);
			pduOffset += 2;
		}
		return pduOffset;
	}
	
	@Override
	public String toString() {
		return "CapsDynVcReqPdu [mPriorityCharge0=" + priorityCharge0 + ", mPriorityCharge1="
				+ priorityCharge1 + ", mPriorityCharge2=" + priorityCharge2
				+ ", mPriorityCharge3=" + priorityCharge3 + ", mVersion="
				+ version + ", getHeader()=" + type + "]";
	}
}
