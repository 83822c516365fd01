package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * CreateDynVcReqPdu sets manager, channelId and channelIdSizeCode before the channel is registered
 * to receive data.
 */
public abstract class DynVcChannel {
	DynamicVirtualChannel manager;
    int channelId;
    int channelIdSizeCode;
    private byte[] pending;
    private int pendingLength;
    
    final public void dispatchData(ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
		onData(buffer, pduOffset);
	}

    /**
     * First block of a message sent in several blocks: the message is gathered until totalLength
     * bytes have come, then handed on whole.
     */
    final void startMessage(int totalLength, ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException {
		pending = new byte[totalLength];
		pendingLength = 0;
		addData(buffer, offset, length);
	}

    /**
     * A data block: a whole message unless a first block has started one.
     */
    final void addData(ReceivingBuffer buffer, int offset, int length) throws RdplibException, InterruptedException {
		if (pending == null) {
			dispatchData(buffer, offset);
			return;
		}
		System.arraycopy(buffer.buffer.array(), offset, pending, pendingLength, length);
		pendingLength += length;
		if (pendingLength >= pending.length) {
			ReceivingBuffer message = ReceivingBuffer.wrap(pending);
			pending = null;
			dispatchData(message, 0);
		}
	}
    
    /**
     * Adds a header in front of a payload already in the buffer: the id, then 0x30 with the id
     * length code.
     */
    final public void writeHeader(SendingBuffer buffer, int startOffset, int totalLength) throws RdplibException, InterruptedException {
		if ((channelIdSizeCode == 0 ? 1 : channelIdSizeCode == 1 ? 2 : 4) + totalLength + 1 > 1600)
		{
			throw new RuntimeException();
		}
		
		DynamicVirtualChannel ch = manager;
			
		int offset = startOffset;
		switch (channelIdSizeCode)
		{
			case 0:
				// Each case moves offset forward by the id field's width: 1, 2 or 4 bytes.
				buffer.writeByte(++offset, channelId);
				break;
			case 1:
				buffer.writeShortLE(offset += 2, channelId);
				break;
			case 2:
			case 3:
				buffer.writeIntLE(offset += 4, channelId);
				break;
			default:
				throw new RuntimeException();
		}
		buffer.writeByte(++offset, 0x30 | channelIdSizeCode);
		// Passes the header's final offset and the combined length of header and payload.
		ch.sendData(buffer, offset, offset - startOffset + totalLength, false);
    }
    
    protected abstract void onData(ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException;
    public abstract void close();
}
