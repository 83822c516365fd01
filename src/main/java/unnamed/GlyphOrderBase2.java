/*
 * Holds the fields shared by glyph drawing orders and walks a byte string of glyph references,
 * drawing cached glyph bitmaps along a pen position. readLengthPrefixed fills that byte string,
 * and drawGlyphs then reads it one entry at a time. The byte 0xFF stores the preceding run of
 * bytes in a GlyphCacheTable slot, 0xFE replays a stored run, and any other byte is a glyph cache
 * index drawn by drawGlyph. The pen position and read cursor live in one-element arrays so that
 * drawGlyph can advance them for its caller.
 */
package unnamed;

public class GlyphOrderBase2 {
    protected int glyphIndex = 0;
    protected int flags = 0;
    protected int fixedDelta = 0;
    protected GenericColor xCoords = new GenericColor();
    protected GenericColor yCoords = new GenericColor();


    protected SizedIntField lengthReader = new SizedIntField(1);
    private byte[] data = null;

    // returns index offset
    protected int readLengthPrefixed(ReceivingBuffer ss, int index)
    {
        // lengthReader.read returns the index just past the length field, and its value is the
        // count of bytes that follow.
        index = lengthReader.read(ss, index);

        // The previous array is reused only when its length matches, so repeated glyph strings of
        // equal length avoid a new allocation.
        if (data != null)
        {
            if (data.length != lengthReader.value)
            {
                this.data = new byte[lengthReader.value];

            }
        }
        else
        {
            this.data = new byte[lengthReader.value];

        }
        ss.readBytes(index, data, lengthReader.value);


        return index + lengthReader.value;
    }

    protected void drawGlyphs(ViewportController port, GlyphCache gc,
            GlyphCacheTable table, int deltaX, int deltaY,
            boolean hasLargeOffsets, boolean setOffsetX, boolean setOffsetY,
            int color, Rect2 clip)
    {

        // data must already have been filled by readLengthPrefixed. Each pass of the loop consumes
        // at least one byte, so the walk ends at the end of the string unless a check returns
        // early.
        int[] glyph_x = new int[] { deltaX };
        int[] glyph_y = new int[] { deltaY };
        int[] index = new int[] { 0 };
        while (index[0] < data.length)
        {
            switch (data[index[0]] & 0xff)
            {
                case 0xFF:
                {
                    // store the preceding glyph run in the table
                    index[0]++;
                    // Two bytes, the slot number and the run length, must follow the marker, or
                    // the rest of the string is abandoned.
                    if (index[0] + 1 >= data.length)
                    {
                        System.err.println("GlyphOrderDataBase.drawGlyphs: index value is out of bounds, index[0]: " + index[0] + ", length:" + data.length);
                        return;
                    }
                    int cacheIndex = data[index[0]++] & 0xff;
                    int offset = data[index[0]++] & 0xff;
                    // The stored run is the offset bytes just before the 0xFF marker. With the
                    // marker at position 10 and offset 10, index is 13 after both bytes are read,
                    // so offsetStart is 0 and bytes 0 to 9 are copied. Those bytes were already
                    // drawn on earlier passes, so storing does not draw them again.
                    int offsetStart = index[0] - 3 - offset;
                    if (offsetStart < 0 || cacheIndex >= table.entries.length)
                    {
                        System.err.println("GlyphOrderDataBase.drawGlyphs: invalid glyph run, cacheIndex: " + cacheIndex + ", offset: " + offset);
                        return;
                    }
                    byte[] temp = new byte[offset];

                    System.arraycopy(data, offsetStart, temp, 0, offset);
                    if (table.entries[cacheIndex] == null)
                    {
                        // Slots are created on first use, and later stores replace their bytes.
                        table.entries[cacheIndex] = new GlyphData();
                    }
                    table.entries[cacheIndex].data = temp;
                }
                break;
                case 0xFE:
                {
                    // replay a stored glyph run
                    index[0]++;
                    if (index[0] >= data.length)
                    {
                        System.err.println("GlyphOrderDataBase.drawGlyphs: index value is out of bounds, index[0]: " + index[0] + ", length:" + data.length);
                        return;
                    }
                    int cacheIndex = data[index[0]++] & 0xff;
                    if (cacheIndex >= table.entries.length)
                    {
                        System.err.println("GlyphOrderDataBase.drawGlyphs: invalid cache index: " + cacheIndex);
                        return;
                    }
                    GlyphData entry = table.entries[cacheIndex];
                    // The advance before a replayed run comes from fixedDelta, or from the next
                    // byte when fixedDelta is zero. The byte 0x80 means a 16-bit little-endian
                    // value follows, so 0x80 0x2C 0x01 gives 300. In large-offset mode the advance
                    // stays 0.
                    int restOfAdd = 0;
                    if (!hasLargeOffsets)
                    {
                        restOfAdd = fixedDelta;

                        if (restOfAdd == 0)
                        {
                            if (index[0] >= data.length)
                            {
                                System.err.println("GlyphOrderDataBase.drawGlyphs: index value is out of bounds, index[0]: " + index[0] + ", length:" + data.length);
                                return;
                            }
                            restOfAdd = (data[index[0]++] & 0xff);
                            if (0x80 == restOfAdd)
                            {
                                if (index[0] + 1 >= data.length)
                                {
                                    System.err.println("GlyphOrderDataBase.drawGlyphs: index value is out of bounds, index[0]: " + index[0] + ", length:" + data.length);
                                    return;
                                }
                                restOfAdd = (data[index[0]++] & 0xff | (data[index[0]++] & 0xff) << 8);

                            }
                        }
                        if (setOffsetX)
                            restOfAdd = -restOfAdd;
                    }
                    if (setOffsetY)
                    {
                        glyph_y[0] += restOfAdd;
                    }
                    else
                    {
                        glyph_x[0] += restOfAdd;
                    }


                    int[] index2 = new int[] { 0 };
                    // A slot that was never stored draws nothing, but the advance above has
                    // already moved the pen. The run gets its own cursor, index2, so replaying it
                    // leaves the main cursor where it is.
                    if (entry != null)
                    {

                        while (index2[0] < entry.data.length)
                        {

                            drawGlyph(port, fixedDelta, gc, entry.data, index2,
                                    glyph_x, glyph_y, hasLargeOffsets, setOffsetX, setOffsetY, color, clip);

                        }
                    }
                }
                break;
                default:
                {
                    drawGlyph(port, fixedDelta, gc, data, index, glyph_x,
                            glyph_y, hasLargeOffsets, setOffsetX, setOffsetY, color, clip);

                }
            }

        }

    }


    private static void drawGlyph(ViewportController port, int fixedDelta_, GlyphCache caches_,
            byte[] data, int[] index, int[] glyph_x, int[] glyph_y,
            boolean hasLargeOffsets_, boolean setOffsetX_, boolean setOffsetY_,
            int color, Rect2 clip)
    {

        // The first byte is the glyph's index in the glyph cache. A missing glyph is only logged,
        // and its advance bytes are still consumed so that the cursor stays aligned.
        int b = data[index[0]++] & 0xff;
        BitmapHeader pb = caches_.get(b);
        if (pb == null)
        {
            System.err.println("GlyphOrderDataBase.drawGlyph: glyph is null");

        }
        int restOfAdd = 0;
        boolean hasData = false;
        // hasData records whether an explicit advance was found. Without one, the glyph's width is
        // used, which is always the case in large-offset mode.
        if (!hasLargeOffsets_)
        {
            restOfAdd = fixedDelta_;
            hasData = fixedDelta_ != 0;
            if (restOfAdd == 0)
            {
                if (index[0] < data.length)
                {
                    restOfAdd = (data[index[0]++] & 0xff);
                    hasData = true;
                    if (0x80 == restOfAdd)
                    {
                        if (index[0] + 1 < data.length) {
                            restOfAdd = (data[index[0]++] & 0xff | (data[index[0]++] & 0xff) << 8);
                            hasData = true;
                        } else {
                            System.err.println("GlyphOrderDataBase.drawGlyph: index value is out of bounds (2), index[0]: " + index[0]  + ", length:" + data.length);
                            hasData = false;
                        }
                    }
                }
                else
                {
                    System.err.println("GlyphOrderDataBase.drawGlyph: index value is out of bounds (1), index[0]: " + index[0] + ", length:" + data.length);

                }

            }
        }
        else
        {
            restOfAdd = 0;
            hasData = false;
        }

        if (!hasData && pb != null)
            restOfAdd = pb.getWidth();

        restOfAdd = setOffsetX_ ? -restOfAdd : restOfAdd;

        // Outside large-offset mode the pen moves before the glyph is drawn, so the advance is the
        // distance from the previous glyph. In large-offset mode it moves after drawing, by the
        // glyph width.
        if (!hasLargeOffsets_)
        {
            if (setOffsetY_)
            {
                glyph_y[0] += restOfAdd;
            }
            else
            {
                glyph_x[0] += restOfAdd;
            }
        }
        if (pb != null)
        {
            port.drawCachedBitmap(pb, glyph_x[0], glyph_y[0], color, clip);
        }
        // with hasLargeOffsets_ set the advance is applied after drawing
        if (hasLargeOffsets_)
        {

            if (setOffsetY_)
            {
                glyph_y[0] += restOfAdd;
            }
            else
            {
                glyph_x[0] += restOfAdd;
            }
        }
    }
}
