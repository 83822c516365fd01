/*
 * Holds one audio format as WAVEFORMATEX fields and converts it to and from buffer bytes. read
 * parses forward in little-endian order: tag, channels, rate, average bytes per second, block
 * align, bits per sample, a 2-byte extra-data size and then that many extra bytes. It returns the
 * offset just past the last byte it read.
 */
package unnamed;

import java.util.Arrays;

public final class AudioFormat
{
    // WAVEFORMATEX fields

    public int formatTag;
    public int channels;
    public int samplesPerSec;
    public int avgBytesPerSec;
    public int blockAlign;
    public int bitsPerSample;
    public byte[] extraData; // Format-specific data that follows the fixed fields.

    /**
     * Writes the same fields in reverse order, moving offset past each field before writing at it,
     * so formatTag lands at the highest offset. The returned value is 18 plus the extra-data
     * length, for example 50 with 32 extra bytes.
     */
    public final int write(SendingBuffer buf, int offset) {
        if (extraData != null)
        {
            offset += extraData.length;
            buf.writeBytes(offset,extraData);
        }

        offset += 2;
        buf.writeShortLE(offset, extraData != null ? extraData.length : 0);

        offset += 2;
        buf.writeShortLE(offset, bitsPerSample);

        offset += 2;
        buf.writeShortLE(offset, blockAlign);

        offset += 4;
        buf.writeIntLE(offset, avgBytesPerSec);

        offset += 4;
        buf.writeIntLE(offset, samplesPerSec);

        offset += 2;
        buf.writeShortLE(offset, channels);

        offset += 2;
        buf.writeShortLE(offset, formatTag);
        return offset;
    }

    public final int read(ReceivingBuffer vin, int offset)
    {
        formatTag = (int) vin.readUShortLE(offset);
        offset += 2;

        channels = (int) vin.readUShortLE(offset);
        offset += 2;

        samplesPerSec = (int) vin.readIntLE(offset);
        offset += 4;

        avgBytesPerSec = (int) vin.readIntLE(offset);
        offset += 4;

        blockAlign = (int) vin.readUShortLE(offset);
        offset += 2;

        bitsPerSample = (int) vin.readUShortLE(offset);
        offset += 2;

        int arraySize = (int) vin.readUShortLE(offset);
        offset += 2;

        // A size of 0 leaves extraData untouched, which is null on a freshly built object.
        if (0 < arraySize)
        {
            extraData = new byte[arraySize];
            vin.readBytes(offset, extraData, extraData.length);
            offset += arraySize;
        }
        return offset;

    }

    @Override
    public final String toString()
    {
        return "RdpAudioFormat [mAvgBytesPerSec=" + this.avgBytesPerSec + ", mBitsPerSample=" + this.bitsPerSample + ", mBlockAlign=" + this.blockAlign + ", mChannels=" + this.channels + ", mData=" + Arrays.toString(this.extraData) + ", mFormatTag=" + this.formatTag + ", mSamplesPerSec=" + this.samplesPerSec + "]";
    }
}
