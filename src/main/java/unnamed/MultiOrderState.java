/*
 * Groups bounds, color, brush and coordinate field records with a BrushInfo and a flag word;
 * isBitSet tests bit n of a value.
 */
package unnamed;

public final class MultiOrderState
{
    CoordField boundsFields = new CoordField();
    CoordField colorFields = new CoordField();
    CoordField brushFields = new CoordField();
    CoordField coordFields = new CoordField();
    BrushInfo deltaState = new BrushInfo();
    int flags = 0;

    static boolean isBitSet(int paramInt1, int paramInt2)
    {
        return (1 << paramInt2 & paramInt1) != 0;
    }
}
