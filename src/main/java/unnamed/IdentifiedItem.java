/*
 * Base for spinner items that have a numeric id, with a helper that selects a spinner entry by its
 * id.
 */
package unnamed;

import android.widget.Spinner;

public abstract class IdentifiedItem {

	public abstract long getId();

	public abstract void refresh();

	public static void selectById(Spinner spinner, long id) {
		// Scans linearly; if no item matches, it logs the id and throws a RuntimeException.
		for (int i = 0, items = spinner.getCount(); i < items; ++i) {
			IdentifiedItem item = (IdentifiedItem) spinner.getItemAtPosition(i);
			if (item.getId() == id) {
				spinner.setSelection(i, true);
				return;
			}
		}
		System.err.println("Gateway id=" + id + " not found.");
		throw new RuntimeException();
	}

}
