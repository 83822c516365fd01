/*
 * Holds the information class that queryInformation switches on; unknown classes get -1073741811.
 */
package unnamed;

public final class QueryInformationRequest {
	int fileInfoClass;
}
