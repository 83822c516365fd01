/*
 * Holds four coordinate field records, a pixel buffer, and the cache flags, index, size and color
 * table index of one order.
 */
package unnamed;

public final class PrimaryOrderState
{
    public CoordField coordFields = new CoordField();
    public CoordField colorFields = new CoordField();
    public CoordField brushFields = new CoordField();
    public CoordField extraFields = new CoordField();
    public PixelBuffer brushInfo = null;
    public int cacheFlags = 0;
    public int cacheIndex = 0;
    public int cacheSize = 0;
    int colorTableIndex = 0;
}
