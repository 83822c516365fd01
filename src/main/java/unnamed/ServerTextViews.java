/*
 * Holder pairing two text views so they can be kept together.
 */
package unnamed;

import android.widget.TextView;

public final class ServerTextViews
{
	public TextView primaryView;
	public TextView secondaryView;
}
