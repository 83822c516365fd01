/*
 * Decodes a new or existing window order. readFields takes a field mask and reads only the flagged
 * fields from the buffer. It returns the offset just past the last one, so the caller can continue
 * parsing from there.
 */
package unnamed;

import java.util.Arrays;

/**
 * Window order for a new or an existing window. Only the fields whose flags
 * are set in the field mask are present.
 */
public final class NewOrExistingWindowOrder
{
	/**
	 * Fields whose flag is clear are not touched. They keep their initial 0, false or null, or any
	 * value from an earlier readFields call on the same object.
	 */
	private boolean isNewWindow;
	private int extendedStyle = 0;
	private int clientOffsetY = 0;
	private int clientOffsetX = 0;
	private int ownerWindowId = 0;
	private int clientAreaHeight = 0;
	private int clientAreaWidth = 0;
	private boolean rpContent = false;
	private int rootParentHandle = 0;
	private int showState = 0;
	private int style = 0;
	private String titleInfo = null;
	private RectInfo2[] visibilityRects = null;
	private int visibleOffsetX = 0;
	private int visibleOffsetY = 0;
	private int windowClientDeltaX = 0;
	private int windowClientDeltaY = 0;
	private int windowHeight = 0;
	private int windowOffsetX = 0;
	private int windowOffsetY = 0;
	private RectInfo2[] windowRects = null;
	private int windowWidth = 0;

	public final int readFields(ReceivingBuffer buffer, int offset, int fieldFlags)
	{
		int e;

		// Bit 0x10000000 only sets isNewWindow and does not move the offset.
		isNewWindow = (fieldFlags & 0x10000000) != 0;

		// The fields are read in a fixed order that does not follow bit value. For example, 0x4
		// (title) is read after 0x10, and 0x800 before 0x400. A new field must be placed where it
		// occurs in the data, not by its bit.
		if ((fieldFlags & 0x2) != 0)
		{
			e = 4;
			ownerWindowId = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x8) != 0)
		{
			e = 4;
			style = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			extendedStyle = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x10) != 0)
		{
			e = 1;
			showState = buffer.readByte(offset);
			offset += e;
		}

		// The title length is a byte count, and the offset moves by exactly that amount. Example:
		// mask 0x10000004 with a 4-byte title, plus 0x400, consumes 2 + 4 + 8 = 14 bytes.
		if ((fieldFlags & 0x4) != 0)
		{
			e = 2;
			int titleInfoSize = buffer.readUShortLE(offset);
			offset += e;

			e = titleInfoSize;
			titleInfo = buffer.readUnicodeString(offset, titleInfoSize);
			offset += e;
		}

		if ((fieldFlags & 0x4000) != 0)
		{
			e = 4;
			clientOffsetX = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			clientOffsetY = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x10000) != 0)
		{
			e = 4;
			clientAreaWidth = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			clientAreaHeight = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x20000) != 0)
		{
			e = 1;
			// Any nonzero byte counts as true.
			int RPContent = buffer.readByte(offset);
			rpContent = RPContent != 0;
			offset += e;
		}

		if ((fieldFlags & 0x40000) != 0)
		{
			e = 4;
			rootParentHandle = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x800) != 0)
		{
			e = 4;
			windowOffsetX = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			windowOffsetY = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x8000) != 0)
		{
			e = 4;
			windowClientDeltaX = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			windowClientDeltaY = buffer.readIntLE(offset);
			offset += e;
		}

		if ((fieldFlags & 0x400) != 0)
		{
			e = 4;
			windowWidth = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			windowHeight = buffer.readIntLE(offset);
			offset += e;
		}

		// Each rectangle advances the offset by four 2-byte values, 8 bytes in all. With a count
		// of 0 the array stays null, and toString then prints "null".
		if ((fieldFlags & 0x100) != 0)
		{
			e = 2;
			int numWindowRects = buffer.readUShortLE(offset);
			offset += e;
			if (numWindowRects > 0)
			{
				windowRects = new RectInfo2[numWindowRects];
				for (int i = 0; i < numWindowRects; i++)
				{
					windowRects[i] = new RectInfo2();
					offset = windowRects[i].readRect(buffer, offset);
				}
			}
		}

		if ((fieldFlags & 0x1000) != 0)
		{
			e = 4;
			visibleOffsetX = buffer.readIntLE(offset);
			offset += e;

			e = 4;
			visibleOffsetY = buffer.readIntLE(offset);
			offset += e;
		}

		// The visibility rectangles come after the visible offset, and they are the last field
		// read.
		if ((fieldFlags & 0x200) != 0)
		{
			e = 2;
			int numVisibilityRects = buffer.readUShortLE(offset);
			offset += e;
			if (numVisibilityRects > 0)
			{
				visibilityRects = new RectInfo2[numVisibilityRects];
				for (int i = 0; i < numVisibilityRects; i++)
				{
					visibilityRects[i] = new RectInfo2();
					offset = visibilityRects[i].readRect(buffer, offset);
				}
			}
		}

		return offset;
	}

	@Override
	public final String toString()
	{
		return "NewOrExistingWindowWndAltSecOrder [mClientAreaHeight=" + clientAreaHeight
				+ ", mClientAreaWidth=" + clientAreaWidth + ", mClientOffsetX=" + clientOffsetX
				+ ", mClientOffsetY=" + clientOffsetY + ", mExtendedStyle=" + extendedStyle
				+ ", mIsNewWindow=" + isNewWindow + ", mOwnerWindowId=" + ownerWindowId
				+ ", mRPContent=" + rpContent + ", mRootParentHandle=" + rootParentHandle
				+ ", mShowState=" + showState + ", mStyle=" + style + ", mTitleInfo=" + titleInfo
				+ ", mVisibilityRects=" + Arrays.toString(visibilityRects) + ", mVisibleOffsetX="
				+ visibleOffsetX + ", mVisibleOffsetY=" + visibleOffsetY + ", mWindowClientDeltaX="
				+ windowClientDeltaX + ", mWindowClientDeltaY=" + windowClientDeltaY
				+ ", mWindowHeight=" + windowHeight + ", mWindowOffsetX=" + windowOffsetX
				+ ", mWindowOffsetY=" + windowOffsetY + ", mWindowRects="
				+ Arrays.toString(windowRects) + ", mWindowWidth=" + windowWidth + "]";
	}

}
