/*
 * Splits a UUID into five GUID fields and six node bytes and moves them through an RpcBuffer as 16
 * bytes, in the field order that write() and read() share.
 */
package unnamed;

import java.util.UUID;

public final class RtsGuid implements PduElement
{
	private int timeLow;
	private int timeMid;
	private int timeHi;
	private int clockSeqHiAndReserved;
	private int clockSeqLow;
	private byte[] node = new byte[6];

	/**
	 * Leaves every field zero for read() to fill.
	 */
	public RtsGuid()
	{
	}

	public RtsGuid(UUID guid)
	{
		// For example, 00112233-4455-6677-8899-aabbccddeeff gives timeLow 0x00112233, timeMid
		// 0x4455, timeHi 0x6677, clock bytes 0x88 and 0x99, and node aa bb cc dd ee ff.
		long msb = guid.getMostSignificantBits();
		timeLow = (int) (msb >> 32);
		timeMid = (int) (msb >> 16) & 0XFFFF;
		timeHi = (int) msb & 0XFFFF;

		long lsb = guid.getLeastSignificantBits();
		clockSeqHiAndReserved = (int) (lsb >> 56) & 0XFF;
		clockSeqLow = (int) (lsb >> 48) & 0XFF;
		node[0] = (byte) ((lsb >> 40) & 0XFF);
		node[1] = (byte) ((lsb >> 32) & 0XFF);
		node[2] = (byte) ((lsb >> 24) & 0XFF);
		node[3] = (byte) ((lsb >> 16) & 0XFF);
		node[4] = (byte) ((lsb >> 8) & 0XFF);
		node[5] = (byte) (lsb & 0XFF);
	}

	@Override
	public final void write(RpcBuffer buf)
	{
		buf.writeInt(timeLow);
		buf.writeShort(timeMid);
		buf.writeShort(timeHi);
		buf.writeByte(clockSeqHiAndReserved);
		buf.writeByte(clockSeqLow);
		buf.writeBytes(node);
	}

	@Override
	public final void read(RpcBuffer buf)
	{
		timeLow = buf.readInt();
		timeMid = buf.readShort();
		timeHi = buf.readShort();
		clockSeqHiAndReserved = buf.readByte();
		clockSeqLow = buf.readByte();
		buf.readBytes(node, node.length);
	}
}
