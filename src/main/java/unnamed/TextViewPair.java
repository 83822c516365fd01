package unnamed;

import android.widget.TextView;

/**
 * View holder for list entries with a title and a summary.
 */
public final class TextViewPair {

	/**
	 * Title of the entry
	 */
	public TextView title;
	
	/**
	 * Description of the entry
	 */
	public TextView summary;
}
