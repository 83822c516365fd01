/*
 * Holds a mutable pair of ints compared by value.
 */
package unnamed;

public final class Point {
  public int x;
  public int y;

  public Point() {
  }

  public Point(int i, int j) {
    x = i;
    y = j;
  }

  @Override
  public final boolean equals(Object obj) {
    boolean flag = false;
    if (obj instanceof Point) {
      Point point = (Point) obj;
      if (x == point.x && y == point.y) {
        flag = true;
      }
    }
    return flag;
  }

  @Override
  public final int hashCode() {
    // Matches equals, since equal points hash alike: (1, 2) gives 32715. A point should not be
    // changed while it is a hash key.
    return x * 32713 + y;
  }

  @Override
  public final String toString() {
    return (new StringBuilder("Point(")).append(x).append(", ").append(y).append(")").toString();
  }
}
