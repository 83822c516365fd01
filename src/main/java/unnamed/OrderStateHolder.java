/*
 * Four CoordField values and an int index starting at zero, kept together as mutable state.
 */
package unnamed;

public final class OrderStateHolder {
    CoordField primaryBuffer = new CoordField();
    CoordField secondaryBuffer = new CoordField();
    CoordField tertiaryBuffer = new CoordField();
    CoordField quaternaryBuffer = new CoordField();
    int bufferIndex = 0;
}
