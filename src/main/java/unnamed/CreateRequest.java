/*
 * Holds the create fields that IoRequestDispatcher parses and hands to a FileSystemDevice.
 */
package unnamed;

public final class CreateRequest {
	public int desiredAccess, createOptions, shareMode;
    String fileName;
}
