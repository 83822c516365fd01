/*
 * Sorts InputLocaleKey items by label, case-sensitively; any other element type throws
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class NameComparator implements Comparator
{
	@Override
	public final int compare(Object object1, Object object2)
	{
		return ((InputLocaleKey)object1).label.compareTo(((InputLocaleKey)object2).label);
	}
};
