/*
 * Groups bounds, color, brush and coordinate field records with a flag word for each of the first
 * three; isBitSet tests bit n.
 */
package unnamed;

public final class OrderFieldState
{
    CoordField boundsFields = new CoordField();
    CoordField colorFields = new CoordField();
    CoordField brushFields = new CoordField();
    CoordField coordFields = new CoordField();
    int boundsFlags = 0;
    int colorFlags = 0;
    int brushFlags = 0;

    static boolean isBitSet(int paramInt1, int paramInt2)
    {
        return (1 << paramInt2 & paramInt1) != 0;
    }
}
