package unnamed;

/**
 * Window order carrying the icon associated with a window.
 */
public final class IconWindowOrder
{
	/**
	 * Holds parsed icon bits, unlike CachedIconWindowOrder, which only refers to the cache.
	 */
	public boolean isBigIcon;
	public IconInfo iconInfo;

	@Override
	public final String toString()
	{
		return "IconWindowWndAltSecOrder [mIconInfo=" + iconInfo + ", mIsBigIcon=" + isBigIcon + "]";
	}

}
