package unnamed;

public final class BitmapLayout
{
    public int width = 0;
    public int height = 0;
    /**
     * Null until assigned; width and height start at 0.
     */
    public SegmentRef[] bitmaps = null;
}
