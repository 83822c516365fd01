/*
 * Writes keyCode as a little-endian short four bytes past position, then a type-5 TypeEntry after
 * it, and returns whatever that entry's write returns.
 */
package unnamed;

public final class ScanCodePrefix extends WritableEntry
{

	private int keyCode = 0;

	public ScanCodePrefix(int keyCode)
	{
		this.keyCode = keyCode;
	}

	@Override
	public final int write(SendingBuffer buffer, int position)
	{
		int bookmark = position + 2 + 2;

		buffer.writeShortLE(bookmark, keyCode);
		bookmark += 2;

		TypeEntry typeEntry = new TypeEntry();
		typeEntry.type = 5;
		position = typeEntry.write(buffer, bookmark);

		return position;
	}
}
