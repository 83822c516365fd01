package unnamed;

/**
 * Rectangle of four 16-bit coordinates; the values are skipped.
 */
public final class RectInfo2
{
	/**
	 * Always advances by 8 bytes; the coordinates are read and discarded.
	 */
	public static int readRect(ReceivingBuffer buffer, int offset)
	{
		int e;

		e = 2;
		buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		buffer.readUShortLE(offset);
		offset += e;

		e = 2;
		buffer.readUShortLE(offset);
		offset += e;

		return offset;
	}

}
