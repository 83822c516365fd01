/*
 * Holds one cache's cell size and count; writeEntry advances two bytes before each little-endian
 * short and returns the last offset written.
 */
package unnamed;

public final class CacheEntry
{
   public int cellSize = 0;
   public int cellCount = 0;

   public final int writeEntry(final SendingBuffer buf, final int pos)
   {
      int num = pos;
      buf.writeShortLE(num += 2, this.cellSize);
      buf.writeShortLE(num += 2, this.cellCount);
      return num;
   }
}
