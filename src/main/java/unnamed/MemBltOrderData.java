/*
 * Holds one order's brush info, cache id and index, color table index, rectangle and source
 * coordinates, and rop3 value. Every field except the brush info starts at zero or as a fresh
 * CoordField.
 */
package unnamed;

public final class MemBltOrderData
{
    BrushInfo brushInfo = null;
    int cacheId = 0;
    int cacheIndex = 0;
    int colorTableIndex = 0;
    CoordField left = new CoordField();
    CoordField top = new CoordField();
    CoordField width = new CoordField();
    CoordField height = new CoordField();
    CoordField xSrc = new CoordField();
    CoordField ySrc = new CoordField();
    int rop3 = 0;

    MemBltOrderData(BrushInfo paramBrushInfo)
    {
        this.brushInfo = paramBrushInfo;
    }

    @Override
    public final String toString()
    {
        // The labels use an m prefix and list the fields alphabetically, not in declaration order.
        return "MemBltOrderData [mBrushInfoField=" + this.brushInfo + ", mCacheId=" + this.cacheId + ", mCacheIndex=" + this.cacheIndex + ", mColorTableIndex=" + this.colorTableIndex + ", mHeight=" + this.height + ", mLeft=" + this.left + ", mRop3=" + this.rop3 + ", mTop=" + this.top + ", mWidth=" + this.width + ", mXSrc=" + this.xSrc + ", mYSrc=" + this.ySrc + "]";
    }
}
