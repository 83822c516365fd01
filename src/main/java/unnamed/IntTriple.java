/*
 * Groups three mutable ints, all starting at zero.
 */
package unnamed;

public final class IntTriple {
  public int first;
  public int second;
  public int third;

  public IntTriple() {
    first = 0;
    second = 0;
    third = 0;
  }
}
