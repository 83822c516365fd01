package unnamed;

/**
 * Header fields of a Cache Bitmap - Revision 2 secondary order ([MS-RDPEGDI] 2.2.2.2.1.2.3).
 * extraFlags holds cacheId (bits 0-2), bitsPerPixelId (bits 3-6) and the CBR2 flags (bits 7-15):
 * 0x01 height same as width, 0x02 persistent key present, 0x08 no compression header, 0x10 do
 * not cache.
 */
final class CacheBitmapRev2Header
{
    final int cacheId;
    final int flags;
    final VarUIntField width = new VarUIntField();
    final VarUIntField height = new VarUIntField();
    final IntHolder bitmapLength = new IntHolder();
    final VarUIntField cacheIndex = new VarUIntField();

    CacheBitmapRev2Header(int extraFlags)
    {
        this.cacheId = extraFlags & 7;
        this.flags = extraFlags >> 7;
    }
}
