/*
 * Holds six CoordField slots and a counter, which the constructor fills with fresh objects and
 * zero, and offers a bit-test helper.
 */
package unnamed;

public final class ChannelState {
  CoordField pendingA;
  CoordField pendingB;
  CoordField pendingC;
  CoordField pendingD;
  CoordField pendingE;
  CoordField pendingF;
  int count;

  public ChannelState() {
    pendingA = new CoordField();
    pendingB = new CoordField();
    pendingC = new CoordField();
    pendingD = new CoordField();
    pendingE = new CoordField();
    pendingF = new CoordField();
    count = 0;
  }

  /**
   * Tests bit j of i, so isBitSet(5, 2) checks 5 & 4 and returns true; Java masks the shift count
   * to five bits, so j = 32 tests bit 0.
   */
  static boolean isBitSet(int i, int j) {
    boolean flag = false;
    if ((i & 1 << j) != 0) {
      flag = true;
    }
    return flag;
  }
}
