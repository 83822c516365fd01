/*
 * Plain pair of package-private int fields with no behaviour.
 */
package unnamed;

public final class IntPair {
	int first;
	int second;
}
