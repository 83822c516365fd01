/*
 * Decodes two-channel sample blocks fed in pieces of any size. The inherited stepIndex counts
 * bytes within the current block, so a block may span calls. Bytes 0 to 13 form the block header:
 * a coefficient index per channel, then signed little-endian 16-bit step sizes and two seed
 * samples per channel. Each later byte carries one 4-bit code per channel. Output goes into
 * samples, and the count written is returned through sampleCount[0].
 */
package unnamed;

public final class SampleDecoder extends AdpcmDecoder
{
    private AdpcmState left = new AdpcmState();
    private AdpcmState right = new AdpcmState();

    public SampleDecoder(int blockSize, byte[] data)
    {
        super(blockSize, data);
    }

    @Override
    public final void decode2(byte[] data, int offset, int length, short[] samples, int[] sampleCount)
    {
        // A one-element array so that decodeNibble can advance the same write index.
        int[] outIndex = new int[]{0};

        for (int i = 0; i < length; ++i)
        {
            int value = data[i + offset] & 255;
            switch (this.stepIndex)
            {
                case 0:
                    // The byte selects entries from the inherited coef1 and coef2 tables for this
                    // channel's predictor.
                    this.left.coef1 = coef1[value];
                    this.left.coef2 = coef2[value];
                    break;
                case 1:
                    this.right.coef1 = coef1[value];
                    this.right.coef2 = coef2[value];
                    break;
                case 2:
                    this.left.stepSize = value;
                    break;
                case 3:
                    // Second byte of a little-endian pair; e.g. 0x34 then 0x12 give 0x1234 = 4660,
                    // while 0xFF 0xFF give 65535, which becomes -1 below.
                    this.left.stepSize |= value << 8;
                    if ((this.left.stepSize & '耀') != 0)
                    {
                        this.left.stepSize -= 65536;
                    }
                    break;
                case 4:
                    this.right.stepSize = value;
                    break;
                case 5:
                    this.right.stepSize |= value << 8;
                    if ((this.right.stepSize & '耀') != 0)
                    {
                        this.right.stepSize -= 65536;
                    }
                    break;
                case 6:
                    this.left.sample1 = value;
                    break;
                case 7:
                    this.left.sample1 |= value << 8;
                    if ((this.left.sample1 & '耀') != 0)
                    {
                        this.left.sample1 -= 65536;
                    }
                    break;
                case 8:
                    this.right.sample1 = value;
                    break;
                case 9:
                    this.right.sample1 |= value << 8;
                    if ((this.right.sample1 & '耀') != 0)
                    {
                        this.right.sample1 -= 65536;
                    }
                    break;
                case 10:
                    this.left.sample2 = value;
                    break;
                case 11:
                    this.left.sample2 |= value << 8;
                    if ((this.left.sample2 & '耀') != 0)
                    {
                        this.left.sample2 -= 65536;
                    }
                case 12:
                    this.right.sample2 = value;
                    break;
                case 13:
                    this.right.sample2 |= value << 8;
                    if ((this.right.sample2 & '耀') != 0)
                    {
                        this.right.sample2 -= 65536;
                    }

                    // The header's four seed samples are emitted older-first for each channel:
                    // left then right sample2, then left then right sample1.
                    samples[outIndex[0]++ + 0] = (short) this.left.sample2;
                    samples[outIndex[0]++ + 0] = (short) this.right.sample2;
                    samples[outIndex[0]++ + 0] = (short) this.left.sample1;
                    samples[outIndex[0]++ + 0] = (short) this.right.sample1;
                    break;
                default:
                    // High nibble drives the left channel state, low nibble the right.
                    this.decodeNibble(this.left, value >> 4 & 15, samples, outIndex);
                    this.decodeNibble(this.right, value & 15, samples, outIndex);
            }

            ++this.stepIndex;
            // Reaching the inherited channels count hands over to super.close().
            if (this.stepIndex == this.channels)
            {
                super.close();
            }
        }

        // Counts everything written in this call, header seeds included.
        sampleCount[0] = outIndex[0];
    }
}
