/*
 * Holds the information class that queryVolumeInformation switches on; unknown classes get
 * -1073741811.
 */
package unnamed;

public final class QueryVolumeRequest {
	int fileInfoClass;
}
