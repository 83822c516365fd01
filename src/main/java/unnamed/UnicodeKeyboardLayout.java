package unnamed;

/**
 * No character maps to a key here. Both send methods return false and send nothing.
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
	public final boolean sendKeyChar(RdpKeyboard keyboard, int c, boolean down)
    {
    	return false;
    }
    
    @Override
	public final boolean sendShiftedKeyChar(RdpKeyboard keyboard, int c, boolean down)
    {
    	return false;
    }    
}
