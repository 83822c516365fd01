/*
 * Holds a mutable integer rectangle whose right and bottom edges are exclusive, as isEmpty and the
 * overlap tests show, with in-place move, clip and copy operations.
 */
package unnamed;

public final class Rect2 {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public Rect2() {
  }

  public Rect2(int i, int j, int k, int l) {
    left = i;
    top = j;
    right = k;
    bottom = l;
  }

  public Rect2(Rect2 rq) {
    left = rq.left;
    top = rq.top;
    right = rq.right;
    bottom = rq.bottom;
  }

  @Override
  public final boolean equals(Object obj) {
    Rect2 rq = (Rect2) obj;
    return rq != null && left == rq.left && top == rq.top && right == rq.right && bottom == rq.bottom;
  }

  @Override
  public final String toString() {
    return (new StringBuilder("Rect(")).append(left).append(", ").append(top).append(" - ").append(right).append(", ").append(bottom).append(")").toString();
  }

  public final boolean isEmpty() {
    return left >= right || top >= bottom;
  }

  public final int width() {
    return right - left;
  }

  public final int height() {
    return bottom - top;
  }

  public final float centerX() {
    return (float) (left + right) * 0.5F;
  }

  public final float centerY() {
    return (float) (top + bottom) * 0.5F;
  }

  public final void copyFrom(Rect2 rq) {
    left = rq.left;
    top = rq.top;
    right = rq.right;
    bottom = rq.bottom;
  }

  public final void translate(int i, int j) {
    left += i;
    top += j;
    right += i;
    bottom += j;
  }

  public final void moveTo(int i, int j) {
    // Keeps width and height, so (2, 3, 12, 8) moved to (0, 0) becomes (0, 0, 10, 5).
    right = (right + i) - left;
    bottom = (bottom + j) - top;
    left = i;
    top = j;
  }

  public final boolean intersectBounds(int i, int j, int k, int l) {
    boolean flag = false;
    // Edges that only touch do not count as overlap, and then the rectangle is left unchanged and
    // false is returned. Otherwise (0, 0, 10, 10) clipped to (5, 5, 20, 20) becomes (5, 5, 10,
    // 10).
    if (left < k && i < right && top < l && j < bottom) {
      flag = true;
      if (left < i) {
        left = i;
      }
      if (top < j) {
        top = j;
      }
      if (right > k) {
        right = k;
      }
      if (bottom > l) {
        bottom = l;
      }
    }
    return flag;
  }

  public final boolean intersect(Rect2 rq) {
    return intersectBounds(rq.left, rq.top, rq.right, rq.bottom);
  }

  /**
   * Uses the same overlap test as intersectBounds but changes neither rectangle.
   */
  public static boolean overlaps(Rect2 rq, Rect2 rq1) {
    return rq.left < rq1.right && rq1.left < rq.right && rq.top < rq1.bottom && rq1.top < rq.bottom;
  }
}
