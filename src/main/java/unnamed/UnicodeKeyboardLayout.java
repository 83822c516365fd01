package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * No character maps to a key here. sendKeyChar sends the character itself as a Unicode input event
 * (on the press only); sendShiftedKeyChar sends nothing.
 */
public final class UnicodeKeyboardLayout extends KeyboardLayout
{
	@Override
	public final int getId()
	{
		return 0x0409;
	}

	/**
	 * This returns -1, while getId returns 0x0409 (1033).
	 */
	@Override
	public final int getLayoutId()
	{
		return -1;
	}

	@Override
	public final String getLayoutName()
	{
		return "Unicode";
	}

    @Override
	public final boolean sendKeyChar(RdpKeyboard keyboard, int c, boolean down) throws RdplibException, InterruptedException
    {
    	if (down)
    		keyboard.sendUnicode(c);
    	return true;
    }
    
    @Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int c, boolean down)
    {
    	return false;
    }    
}
