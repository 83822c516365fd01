/*
 * Encodes a value from 0 to 0x3fffffff in one to four bytes, low bytes first, and throws
 * RuntimeException outside that range. Writing starts one byte after pos, and the offset of the
 * last byte is returned.
 */
package unnamed;

public final class VarIntEncoder
{
   int value = 0;

   public VarIntEncoder()
   {
   }

   public VarIntEncoder(int value)
   {
      this.value = value;
   }

         public final int writeVariableLength(SendingBuffer buf, int pos)
   {
      int num = pos;
      int length = 0;

      if ((value < 0) || (value > 0x3fffffff)) throw new RuntimeException();

      // For 0x1234 the length is 1: byte 0x34 is written, then 0x12 | (1 << 6) = 0x52.
      if (value > 0x3fffff) length = 3;
      else if (value > 0x3fff) length = 2;
      else if (value > 0x3f) length = 1;

      int temp = value;

      for (int i = 0; i < length; ++i)
      {
         ++num;
         buf.writeByte(num, temp & 0xff);
         temp >>= 8;
      }

      // the top two bits of the last byte hold the count of extra bytes
      ++num;
      buf.writeByte(num, (temp & 0x3f) | (length << 6));

      return num;
   }
}
