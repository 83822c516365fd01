/*
 * Three one-byte colour components, where the first may be a palette index, read in order from a
 * buffer.
 */
package unnamed;

final class GenericColor {
    int redOrPaletteIndex;
    int green;
    int blue;

    {
        this.redOrPaletteIndex = 0;
        this.green = 0;
        this.blue = 0;
    }

    /**
     * Reading at 10 fills the fields from bytes 10, 11 and 12 and returns 13.
     */
    public final int read(final ReceivingBuffer buf, int position) {
        this.redOrPaletteIndex = buf.readByte(position);
        this.green = buf.readByte(++position);
        this.blue = buf.readByte(++position);
        return position + 1;
    }

    @Override
    public final String toString() {
        return "GenericColor [_blue=" + this.blue + ", _green=" + this.green + ", _redOrPaletteIndex=" + this.redOrPaletteIndex + "]";
    }
}
