/*
 * Holds primary and secondary coordinates, extra color data, a run decoder, flags and a count.
 */
package unnamed;

public final class OrderState
{
    public CoordField primary = new CoordField();
    public CoordField secondary = new CoordField();
    public GenericColor extra = new GenericColor();
    public ColorRunDecoder table = null;
    public int flags = 0;
    int count = 0;
}
