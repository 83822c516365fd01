/*
 * Raw comparator that orders File objects by their natural path ordering.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {

	@Override
	public final int compare(Object object1, Object object2) {
		return ((File) object1).compareTo((File) object2);
	}

};
