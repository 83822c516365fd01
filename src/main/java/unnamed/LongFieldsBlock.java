/*
 * Carries a status int and four timestamps. It writes them to a SendingBuffer, reads them from a
 * ReceivingBuffer, and passes itself to a FileSystemDevice through setInformation.
 */
package unnamed;

public final class LongFieldsBlock implements PacketElement {
	int status;
	long createTime;
	long accessTime;
	long writeTime;
	long changeTime;
	
	/**
	 * The writes get offsets 4, 12, 20, 28 and 36, and 36 is returned.
	 */
	@Override
	public final int encode(SendingBuffer buffer) {
		int n = 4;
		buffer.writeIntLE(n, status);
		n += 8;
		buffer.writeLongLE(n, createTime);
		n += 8;
		buffer.writeLongLE(n, accessTime);
		n += 8;
		buffer.writeLongLE(n, writeTime);
		n += 8;
		buffer.writeLongLE(n, changeTime);
		return n;
	}

	/**
	 * Reads the fields in the reverse of encode's order, from changeTime back to status, over 36
	 * bytes; starting at offset 100 it returns 136.
	 */
	@Override
	public final int decode(ReceivingBuffer buffer, int offset) {
		int n = offset;
		
		changeTime = buffer.readLongLE(n);
		n += 8;
		
		writeTime = buffer.readLongLE(n);
		n += 8;
		
		accessTime = buffer.readLongLE(n);
		n += 8;
		
		createTime = buffer.readLongLE(n);
		n += 8;
		
		status = buffer.readIntLE(n);
		n += 4;
		
		return n;
	}

	/**
	 * The result is whatever setInformation returns for this block.
	 */
	@Override
	public final int accept(FileSystemDevice device) {
		return device.setInformation(this);
	}
}
