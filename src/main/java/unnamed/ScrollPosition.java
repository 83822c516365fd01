/*
 * Mutable holder for a horizontal and vertical scroll offset; both start at 0 and are written
 * directly.
 */
package unnamed;

public final class ScrollPosition {

	public int scrollX;
	public int scrollY;
	
	public ScrollPosition() {
		
	}
}
