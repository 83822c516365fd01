/*
 * A mutable x and y pair, both starting at 0.
 */
package unnamed;

final class PositionPair
{
    int x = 0;
    int y = 0;
}
