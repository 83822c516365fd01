/*
 * Decodes a text-drawing order whose fields are present only when the matching bit of a presence
 * mask is set, and then draws it. Fields absent from the mask keep the values left by an earlier
 * readFields call on the same object. draw fills a background rectangle in one color and checks
 * the glyph cache index. It then hands the glyph bytes stored by readFields to drawGlyphs, so
 * readFields must run before draw.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class GlyphOrder extends GlyphOrderBase2 {
    private short bottom;
    private short right;
    private short top;
    private short left;
    private boolean useAltBounds = false;

    final int readFields(ReceivingBuffer data, int index, int p)
    {
        boolean val = true;
        // state[0] is the bit position being tested, and it grows by one for every field whether
        // or not that field is present. So bit 0 is the glyph index, bit 6 the left bound, bit 18
        // the seven skipped bytes and bit 21 the glyph data. For example, p equal to 3 reads only
        // the glyph index and flags and returns index plus 2.
        int[] state = { 0 };


        // set glyph index;
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            glyphIndex = data.readByte(index);
            index++;
        }
        // font attributes
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            flags = data.readByte(index);
            index++;
        }
        //some sort of offset
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            fixedDelta = data.readByte(index);
            index++;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            useAltBounds = data.readByte(index) != 0 ? val: false;
            index++;
        }
        // foreground color
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            index = xCoords.read(data, index);
        }

        // background color
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            index = yCoords.read(data, index);
        }

        // bounds (left top right bottom)
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            // Coordinates are read as unsigned 16-bit values and cast to short, so values from
            // 0x8000 upward become negative.
            left = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            top = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            right = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            bottom = (short)data.readUShortLE(index);
            index += 2;
        }


        // alternative bounds (left top right bottom)
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            altLeft = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            altTop = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            altRight = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            altBottom = (short)data.readUShortLE(index);
            index += 2;
        }

        // skip unused elements
        if (RdpUtils.isBitSet(p, state[0]++))
            index ++;
        if (RdpUtils.isBitSet(p, state[0]++))
            index ++;
        if (RdpUtils.isBitSet(p, state[0]++))
            index ++;
        if (RdpUtils.isBitSet(p, state[0]++))
            index ++;
        if (RdpUtils.isBitSet(p, state[0]++))
            index += 7;

        if (RdpUtils.isBitSet(p, state[0]++))
        {
            deltaX = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            deltaY = (short)data.readUShortLE(index);
            index += 2;
        }
        if (RdpUtils.isBitSet(p, state[0]++))
        {
            // The last field is the length-prefixed glyph byte string that drawGlyphs later walks.
            index = readLengthPrefixed(data, index);
        }
        return index;
    }

    private short deltaY;
    private short deltaX;

    private short altBottom;
    private short altRight;
    private short altTop;
    private short altLeft;

    public final void draw(ViewportController port, GlyphCache[] caches,
            GlyphCacheTable table, int colorDepth, int[] colorTable, Rect2 clip)
            throws RdplibException {

        // draw bounding box first;
        Rect2 bounds = new Rect2(left, top, right + 1, bottom + 1);

        // The stored bounds are inclusive, hence the +1 on right and bottom. Nothing at all is
        // drawn when they do not intersect the clip.
        if (bounds.intersect(clip))
        {
            Rect2 bounds2;
            // A zero byte at bit 3 selects the alternative rectangle for the background fill. A
            // nonzero byte fills a copy of the main bounds instead.
            if (!useAltBounds)
            {
                bounds2 = new Rect2(altLeft, altTop, altRight + 1, altBottom + 1);
            }
            else
            {
                bounds2 = new Rect2(bounds);
            }
            // convert pixel into local color depth
            int draw_color_convered = RdpUtils.convertPixel(
                    (byte) yCoords.redOrPaletteIndex, (byte) yCoords.green,
                    (byte) yCoords.blue, colorDepth, colorTable);

            // The background is filled in the yCoords color, and only when that rectangle is
            // non-empty and meets the clip.
            if (!bounds2.isEmpty() && bounds2.intersect(clip))
                port.fillArea(bounds2, draw_color_convered);

            // check glyph cache index
            if ((glyphIndex) < 0 || (glyphIndex) >= caches.length)
            {
                // invalid font cache index
                throw new RdplibException("Incorrect Glyph Cache index: "
                        + glyphIndex);
            }

            GlyphCache gc = caches[glyphIndex];

            int draw_color = RdpUtils.convertPixel((byte) xCoords.redOrPaletteIndex,
                    (byte) xCoords.green, (byte) xCoords.blue, colorDepth,
                    colorTable);

            // Flag bit 0x20 selects large-offset mode, bit 8 negates the advances, and bit 4 moves
            // the pen along y instead of x. Glyphs are drawn in the xCoords color and clipped to
            // the main bounds rectangle.
            drawGlyphs(port, gc, table, deltaX, deltaY,
                    (flags & 0x20) != 0, (flags & 8) != 0,
                    (flags & 4) != 0, draw_color, bounds);
        }
    }
}
