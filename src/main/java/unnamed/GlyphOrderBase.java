/*
 * Decodes and draws a glyph order whose fields persist from one order to the next. readFields
 * reads only the fields flagged in a mask and leaves the rest as they were. processGlyphOrder then
 * fills the opaque background and hands the glyph to drawGlyphs with its position, colours and
 * clip. FastGlyphOrder overrides readLengthPrefixed and drawGlyphs to decide how the payload is
 * read and drawn, so readFields must run for an order before processGlyphOrder.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public class GlyphOrderBase extends GlyphOrderBase2
{
   private  CoordField leftBound = new CoordField();

   private  CoordField topBound = new CoordField();

   private  CoordField widthField = new CoordField();

   private  CoordField heightField = new CoordField();
   private  CoordField offsetX = new CoordField();
   private  CoordField flags2 = new CoordField();

   private  CoordField deltaX = new CoordField();

   private  CoordField cacheIndexField = new CoordField();

   private  CoordField backColorX = new CoordField();

   private  CoordField backColorY = new CoordField();

   final int readFields(ReceivingBuffer buf, int pos, boolean signed, int fieldMask)
   {
      int num = pos;
      // flagPos counts mask positions 0 to 14 in this fixed order: 0 glyph index; 1 the fixed
      // delta and flags bytes; 2 and 3 the two colours; 4 to 13 the ten coordinate fields; 14 the
      // length-prefixed payload. Reordering these reads would misplace every later field.
      int[] flagPos = new int[1];

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         glyphIndex = buf.readByte(num);
         ++num;
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         fixedDelta = buf.readByte(num);
         ++num;

         flags = buf.readByte(num);
         ++num;
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = xCoords.read(buf, num);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = yCoords.read(buf, num);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = leftBound.readCoord(buf, num, signed);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = topBound.readCoord(buf, num, signed);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = widthField.readCoord(buf, num, signed);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
      {
         num = heightField.readCoord(buf, num, signed);
      }
      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = offsetX.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = flags2.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = deltaX.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = cacheIndexField.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = backColorX.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = backColorY.readCoord(buf, num, signed);

      if (RdpUtils.isBitSet(fieldMask, flagPos[0]++))
         num = readLengthPrefixed(buf, num);

      return num;
   }

   public final void processGlyphOrder(
      ViewportController viewController,
      GlyphCache[] cache,
      GlyphCacheTable cacheTable,
      int bitsPerPixel,
      int[] colorTable,
      Rect2 rect)
      throws RdplibException
   {
      // The order's own bounds, with one added to the width and height fields. Nothing is drawn
      // unless they intersect rect.
      Rect2 clippable = new Rect2(leftBound.value, topBound.value,
         widthField.value + 1, heightField.value + 1);

      if (clippable.intersect(rect))
      {
         Rect2 bounds = new Rect2();

         // -32768 marks an absent coordinate; the bits of flags2 then pick the clip edges instead
         if (-32768 != cacheIndexField.value)
         {
            bounds.left = offsetX.value;
            bounds.top = flags2.value;
            bounds.right = deltaX.value + 1;
            bounds.bottom = cacheIndexField.value + 1;
         }
         else
         {
            // A clear flags2 bit keeps the opaque edge from its own field, and a set bit takes the
            // matching bound instead: 8 for left, 4 for top, 2 for right and 1 for bottom. With
            // flags2 equal to 8, left comes from leftBound and the other three edges come from
            // their own fields.
            bounds.left = ((flags2.value & 8) == 0) ?
               offsetX.value : leftBound.value;

            bounds.top = ((flags2.value & 4) == 0) ?
               flags2.value : topBound.value;

            bounds.right = ((flags2.value & 2) == 0) ?
               deltaX.value + 1 : widthField.value + 1;

            bounds.bottom = ((flags2.value & 1) == 0) ?
               cacheIndexField.value + 1 : heightField.value + 1;
         }

         // yCoords gives the opaque fill colour, and xCoords below gives the colour passed as
         // backColor.
         int fillColor = RdpUtils.convertPixel((byte)yCoords.redOrPaletteIndex, (byte)yCoords.green,
            (byte)yCoords.blue, bitsPerPixel, colorTable);

         if (!bounds.isEmpty() && bounds.intersect(rect))
         {
            viewController.fillArea(bounds, fillColor);
         }
         // A bad index aborts the order only after the background has already been filled.
         if (glyphIndex >= cache.length)
            throw new RdplibException("Incorrect Glyph Cache index: " + glyphIndex);

         GlyphCache glyphCache = cache[glyphIndex];

         // -32768 again marks a missing coordinate, so the glyph origin falls back to the order's
         // left and top bounds.
         int x = ( -32768 != backColorX.value) ? backColorX.value : leftBound.value;
         int y = ( -32768 != backColorY.value) ? backColorY.value : topBound.value;
         int backColor = RdpUtils.convertPixel(
            (byte)xCoords.redOrPaletteIndex,
            (byte)xCoords.green,
            (byte)xCoords.blue,
            bitsPerPixel,
            colorTable);

         // Flags bit 0x20 becomes flipHorizontal, 0x8 flipVertical and 0x4 resizeToFit. The clip
         // passed is clippable as left by the intersect call, not the caller's rect.
         drawGlyphs(
            viewController,
            glyphCache,
            cacheTable,
            x,
            y,
            (flags & 0x20) != 0,
            (flags & 8) != 0,
            (flags & 4) != 0,
            backColor,
            clippable);
      }
   }
}
