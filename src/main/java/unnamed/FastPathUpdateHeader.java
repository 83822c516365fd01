/*
 * Fields of one fast path update header, filled while FastPathUpdateProcessor parses it.
 */
package unnamed;

public final class FastPathUpdateHeader {
	int updateCode = 0, compression = 0, size = 0;
	public int fragmentation;
}
