/*
 * Decodes the desktop part of a window order. A caller-supplied bitmask says which flags are set
 * and which optional fields follow at the offset, and readFields returns the offset just past
 * them.
 */
package unnamed;

import java.util.Arrays;

/**
 * Desktop window order: desktop hook state, the active window and the list of
 * window identifiers.
 */
public final class DesktopWindowOrder
{
	private boolean desktopHooked;
	private boolean arcBegan;
	private boolean arcCompleted;
	private int activeWindowId;
	private int[] windowIds;

	public final int readFields(ReceivingBuffer buffer, int offset, int bitmask)
	{
		int e;

		desktopHooked = (bitmask & (1 << 1)) != 0;
		arcBegan = (bitmask & (1 << 3)) != 0;
		// A desktop arc can only begin while the desktop is hooked, so bit 3 without bit 1 is
		// rejected.
		if (arcBegan && !desktopHooked)
			throw new RuntimeException();

		arcCompleted = (bitmask & (1 << 2)) != 0;
		if ((bitmask & (1 << 5)) != 0)
		{
			e = 4;
			activeWindowId = buffer.readIntLE(offset);
			offset += e;
		}

		// The window list follows the active window id when both are present. Example: bits 5 and
		// 4 with a count of 2 consume 4 + 1 + 8 = 13 bytes. With a count of 0, windowIds stays
		// null.
		if ((bitmask & (1 << 4)) != 0)
		{
			e = 1;
			int numWindowIds = buffer.readByte(offset);
			offset += e;

			if (numWindowIds > 0)
			{
				windowIds = new int[numWindowIds];
				for (int i = 0; i < numWindowIds; i++)
				{
					e = 4;
					windowIds[i] = buffer.readIntLE(offset);
					offset += e;
				}
			}
		}

		return offset;
	}

	@Override
	public final String toString()
	{
		return "DesktopWndAltSecOrder [mActiveWindowId=" + activeWindowId + ", mArcBegan=" + arcBegan
				+ ", mArcCompleted=" + arcCompleted + ", mDesktopHooked=" + desktopHooked
				+ ", mWindowsIds=" + Arrays.toString(windowIds) + "]";
	}

}
