/*
 * Combines int pixel arrays with one fixed mask given at construction, using a different bitwise
 * operation in each method: plain fill, XOR, AND, OR and their complemented forms. Every method
 * except copyRect treats its arrays as contiguous and touches the first subWidth times height
 * entries from index 0. copyRect walks a rectangle row by row, using separate source and
 * destination strides.
 */
package unnamed;

import java.util.Arrays;

public final
class ConstantRasterOp extends PatternOps {

    private int mask = 0;

    ConstantRasterOp(int color) {
        super();
        this.mask = color;
    }

    /**
     * The array must hold at least subWidth times height entries, or Arrays.fill throws.
     */
    public final void fillRow(int[] _dst, int subWidth, int height) {
        Arrays.fill(_dst, 0, subWidth * height, mask);
    }

    public final void fillRowInverted(int[] _dst, int subWidth, int height) {
        Arrays.fill(_dst, 0, subWidth * height, ~mask);
    }

    public final void copyPattern(int[] _pattern, int[] _out, int subWidth, int subHeight) {
            int length = subWidth * subHeight;
            for (int x = 0; x < length; x++) {
                // Only the bits set in the mask are flipped. For example, with mask 0x00FF00FF a
                // pattern value of 0x12345678 becomes 0x12CB5687.
                _out[x] = ((_pattern[x] ^ mask));
            }
    }

    public final void copyPatternInverted(int[] _pattern, int[] _out, int subWidth, int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++) {
            _out[x] = (_pattern[x] & mask);
        }
    }

    public final void copyPatternSolid(int[] _pattern, int[] _out, int subWidth, int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++)  {
            _out[x] = (_pattern[x] & ~mask);
        }
    }

    public final void invertInto(int[] _src, int[] _out, int subWidth, int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++) {
            _out[x] = ~(_src[x] & mask);
        }
    }

    public final void copyRect(int[] source, int offset_cur, int scanLineSourceWidth,
            int[] _dst, int offset_dst, int scanLineWidth, int subWidth, int subHeight) {
        for (int y = 0; y < subHeight; y++) {
            for (int x = 0; x < subWidth; x++) {
                _dst[offset_dst + x] = (~(source[offset_cur + x])) | mask;
            }
            // Both offsets advance by their own scan-line width after each row. With subWidth 2
            // and a source width of 5, the second row is read five entries after the first.
            offset_cur += scanLineSourceWidth;
            offset_dst += scanLineWidth;
        }
    }

    public final void copyPatternMasked(int[] _pattern, int[] _out,
            int subWidth, int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++) {
            _out[x] = (_pattern[x]) | mask;
        }
    }

    public final void copyPatternBlend(int[] _pattern, int[] _out, int subWidth,
            int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++) {
            _out[x] = ( _pattern[x] ) | ~mask;
        }
    }

    public final void invertMasked(int[] _src, int[] _out, int subWidth,
            int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++)  {
            _out[x] = ~(_src[x] | mask);
        }
    }

    public final void invertSolid(int[] _src, int[] _out, int subWidth,
            int subHeight) {
        int length = subWidth * subHeight;
        for (int x = 0; x < length; x++) {
            _out[x] = ~(_src[x] ^ mask);
        }
    }

}
