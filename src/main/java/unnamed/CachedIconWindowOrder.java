package unnamed;

/**
 * Window order that refers to an icon in the icon cache instead of carrying
 * the icon data itself.
 */
public final class CachedIconWindowOrder
{
	/**
	 * Only a reference into the icon cache is kept; no icon bits are carried.
	 */
	public CachedIcon cachedIcon;
	public boolean isBigIcon;

	@Override
	public final String toString()
	{
		return "CachedIconWindowWndAltSecOrder [mCachedIcon=" + cachedIcon + ", mIsBigIcon=" + isBigIcon + "]";
	}
}
