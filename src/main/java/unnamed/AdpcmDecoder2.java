/*
 * Decodes ADPCM bytes into 16-bit PCM, driven by the inherited stepIndex counter. While stepIndex
 * is 0 to 6, the bytes build an AdpcmState: a coefficient pair, a signed step size and two signed
 * samples, and the two samples are output as they are. At any higher stepIndex, a byte yields two
 * nibbles for decodeNibble. Because stepIndex is a field and not a local, a header split across
 * two calls is still assembled in order.
 */
package unnamed;

public final class AdpcmDecoder2 extends AdpcmDecoder
{
    private AdpcmState state = new AdpcmState();

    public AdpcmDecoder2(int channels, byte[] mData) {
        super(channels, mData);
    }

    @Override
    public final void decode2(byte[] data, int offset, int length, short[] pcm, int[] pcmLength) {
        int pos = 0;
        int[] outLength = new int[]{0};

        for(int end = offset + length; offset < end; ++offset) {
            int s = data[offset] & 255;
            switch(stepIndex) {
                case 0:
                    state.coef1 = coef1[s];
                    state.coef2 = coef2[s];
                    break;
                case 1:
                    state.stepSize = s;
                    break;
                case 2:
                    AdpcmState current = this.state;
                    // Combines the high byte with the low byte stored by case 1, then sign-extends
                    // from bit 15. For example, bytes 0x34 then 0xFF give 0xFF34 = 65332, and
                    // 65332 - 65536 = -204.
                    current.stepSize |= s << 8;
                    if ((this.state.stepSize & 32768) != 0) {
                        this.state.stepSize -= 65536;
                    }
                    break;
                case 3:
                    this.state.sample1 = s;
                    break;
                case 4:
                    current = this.state;
                    current.sample1 |= s << 8;
                    if ((this.state.sample1 & 32768) != 0) {
                        this.state.sample1 -= 65536;
                    }
                    break;
                case 5:
                    this.state.sample2 = s;
                    break;
                case 6:
                    current = this.state;
                    current.sample2 |= s << 8;
                    if ((this.state.sample2 & 32768) != 0) {
                        this.state.sample2 -= 65536;
                    }

                    // pos stays 0, so output always starts at pcm[0], and sample2 is stored before
                    // sample1.
                    pcm[pos + outLength[0]++] = (short)this.state.sample2;
                    pcm[pos + outLength[0]++] = (short)this.state.sample1;
                    break;
                default:
                    // The high nibble goes first. outLength is a one-element array so decodeNibble
                    // can place samples after those already written, and its final value becomes
                    // pcmLength[0].
                    decodeNibble(this.state, s >> 4 & 15, pcm, outLength);
                    decodeNibble(this.state, s & 15, pcm, outLength);
            }

            ++stepIndex;
            if (stepIndex == channels) {
                super.close();
            }
        }
        pcmLength[0] = outLength[0];
    }
}
