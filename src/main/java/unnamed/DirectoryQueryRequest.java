/*
 * Holds the information class and optional search pattern that nextDirectoryEntry reads to choose
 * and filter entries.
 */
package unnamed;

public final class DirectoryQueryRequest {
	int fileInfoClass;
	String searchPattern;
}
