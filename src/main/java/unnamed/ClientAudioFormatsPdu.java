/*
 * Builds the client's list of audio formats for sending, while read consumes nothing. write fills
 * from the tail: first the format entries, then version, count, zeroed fields and flags. Last
 * comes the header, with type 7 and the body size.
 */
package unnamed;

public final class ClientAudioFormatsPdu extends SoundPdu
{
    // Describes the formats selected by the client
    public int version;
    public int flags;
    public AudioFormat[] formats;

    private PduHeader2 header = new PduHeader2();

    @Override
    public final int write(SendingBuffer buf)
    {
        int offset = 0;
        if (formats != null)
        {
            // Entries are written from the last index down to the first.
            int index = formats.length - 1;
            while (index >= 0)
            {
                offset = formats[index].write(buf, offset);
                --index;
            }
        }
        // A single skipped byte comes before the version, and another comes after it.
        ++offset;
        buf.writeShortLE(offset += 2, version);
        ++offset;

        offset += 2;
        buf.writeShortLE(offset, formats.length);

        offset += 2;
        buf.writeShortLE(offset, 0);

        offset += 4;
        buf.writeIntLE(offset, 0);

        offset += 4;
        buf.writeIntLE(offset, 0);

        offset += 4;
        buf.writeIntLE(offset, flags);

        header.type = 7;
        header.length = offset;
        return header.write(buf, offset);
    }

    @Override
    public final int read(ReceivingBuffer vin, int offset)
    {
        return offset;
    }
}
