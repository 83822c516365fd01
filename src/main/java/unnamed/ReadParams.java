/*
 * Holds the length and 64-bit offset parsed from a read request.
 */
package unnamed;

public final class ReadParams {

    public int length;
    public long offset;
}
