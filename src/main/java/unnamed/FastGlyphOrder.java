/*
 * Glyph order whose trailing payload is either a one-byte glyph cache index or a full bitmap
 * header. readLengthPrefixed, reached while the fields are read, records which form arrived;
 * drawGlyphs then fetches the cached bitmap, or stores the new one in the cache, and draws it.
 */
package unnamed;

public final class FastGlyphOrder extends GlyphOrderBase
{
   private int cacheIndex;
   private BitmapHeaderV2 glyphData;

   @Override
   protected final int readLengthPrefixed(ReceivingBuffer buf, int pos)
   {
      int position = lengthReader.read(buf, pos);

      cacheIndex = -1;
      // A length of one means the payload is only a cache index; cacheIndex stays -1 otherwise.
      if (1 == lengthReader.value)
      {
         cacheIndex = buf.readByte(position);
      }
      else
      {
         glyphData = new BitmapHeaderV2();
         glyphData.readHeader(buf, position);
      }

      // The position skips the declared length, not the number of bytes readHeader consumed.
      position += lengthReader.value;
      return position;
   }

   @Override
   protected final void drawGlyphs(ViewportController viewController, GlyphCache glyphCache, GlyphCacheTable cacheTable,
                             int x, int y, boolean flipHorizontal, boolean flipVertical, boolean resizeToFit,
                             int backColor, Rect2 clip)
   {
      BitmapHeader bitmap = null;

      if (cacheIndex != -1)
      {
         bitmap = glyphCache.get(cacheIndex);
      }
      else
      {
         // The new glyph is stored under its own cache id, so later orders can refer to it by
         // index.
         glyphCache.put(glyphData);
         bitmap = glyphData;
      }
      if (bitmap != null)
      {
         viewController.drawCachedBitmap(bitmap, x, y, backColor, clip);
      }
      else
      {
         System.err.println(
            "FastGlyphOrderData.processData: glyph is null"
            + ", mCacheIndex=" + cacheIndex
            + ", x=" + x + ", y=" + y + ", backColor=" + backColor
            );
      }
   }
}
