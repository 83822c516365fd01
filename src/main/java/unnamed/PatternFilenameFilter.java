/*
 * Filename filter that accepts names fully matching a regular expression; nextDirectoryEntry
 * builds that expression from a wildcard pattern.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class PatternFilenameFilter implements FilenameFilter {
	
	private String pattern;
	
	PatternFilenameFilter(final String pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public final boolean accept(final File file, final String s) {
		// String.matches must match the whole name.
		return s.matches(this.pattern);
	}
}
