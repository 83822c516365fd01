/*
 * Holds the fields of a notification icon order as public fields set by the caller. toString
 * prints all ten of them.
 */
package unnamed;

/**
 * Notification icon order for a new or an existing notification icon.
 */
public final class NewOrExistingNotifyOrder
{
	public int version;
	public boolean isNewWindow;
	/**
	 * Both a full icon and a cached-icon reference can be held. toString prints null for whichever
	 * is unset.
	 */
	public IconInfo icon;
	public CachedIcon cachedIcon;
	public String toolTip;
	public int state;
	public String infoTipTitle;
	public String infoTipText;
	public int infoTipFlags;
	public int infoTipTimeout;

	@Override
	public final String toString()
	{
		return "NewOrExistingNotifyWndAltSecOrder [mCachedIcon=" + cachedIcon + ", mIcon=" + icon
				+ ", mInfoTipFlags=" + infoTipFlags + ", mInfoTipText=" + infoTipText
				+ ", mInfoTipTimeout=" + infoTipTimeout + ", mInfoTipTitle=" + infoTipTitle
				+ ", mIsNewWindow=" + isNewWindow + ", mState=" + state + ", mToolTip=" + toolTip
				+ ", mVersion=" + version + "]";
	}
}
