package unnamed;

/**
 * One bitmap cache of the Revision 2 bitmap cache ([MS-RDPBCGR] 2.2.7.1.4.2): its cells, whose
 * count is advertised in the capability set, and the slot of the waiting list
 * (BITMAPCACHE_WAITING_LIST_INDEX).
 */
final class BitmapCacheInfo
{
    final PixelTransform[] entries;
    PixelTransform singleEntry = null;

    BitmapCacheInfo(int cells)
    {
        this.entries = new PixelTransform[cells];
    }
}
