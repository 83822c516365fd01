/*
 * Mutable box for a single int that callers read and write directly.
 */
package unnamed;

public final class IntHolderOne {
	public int value;
}
