package unnamed;

/**
 * Share Data Header (TS_SHAREDATAHEADER, [MS-RDPBCGR] 2.2.8.1.1.1.2).
 */
final class ShareHeader
{
    int shareId = 0;
    int pad = 0;
    int uncompressedLength = 0;
    int pduType2 = 0;
    int compressedType = 0;
    int compressedLength = 0;
}
