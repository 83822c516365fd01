/*
 * Holds a timestamp, four CoordField slots and a counter; the constructor zeroes the numbers and
 * gives each slot a fresh object.
 */
package unnamed;

public final class SessionCounters {
  long timestamp;
  CoordField pendingA;
  CoordField pendingB;
  CoordField pendingC;
  CoordField pendingD;
  int count;

  public SessionCounters() {
    timestamp = 0L;
    pendingA = new CoordField();
    pendingB = new CoordField();
    pendingC = new CoordField();
    pendingD = new CoordField();
    count = 0;
  }
}
