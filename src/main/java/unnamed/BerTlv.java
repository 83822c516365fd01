/*
 * Writes and checks BER tag-length headers. encodeHeader advances pos before each write, emits the
 * length and then a one- or two-byte tag, and returns the final position. decodeHeader reads the
 * tag and then the length, and keeps the length in the length field so that callers can skip the
 * content.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class BerTlv {
    int length = 0;

    public final static int encodeHeader(SendingBuffer buf, int pos, int tag, int length) {
        // Lengths of 0x80 or more take a two-byte big-endian value plus a 0x82 marker, so length
        // 0x100 with tag 0x30 advances pos by 4, while length 5 with the same tag advances it by
        // 2.
        if (length >= 0x80) {
            pos += 2;
            buf.writeShortBE(pos, length);
            pos++;
            buf.writeByte(pos, 0x82);
        } else {
            pos++;
            buf.writeByte(pos, length);
        }

        if (tag > 0xFF) {
            pos += 2;
            buf.writeShortBE(pos, tag);
        } else {
            pos++;
            buf.writeByte(pos, tag);
        }
        return pos;
    }

    public final int decodeHeader(ReceivingBuffer buf, int pos, int expectedTag) throws RdplibException {
        int tag = 0;

        if (expectedTag > 0xFF) {
            tag = buf.readUShortBE(pos);
            pos += 2;
        } else {
            tag = buf.readByte(pos);
            pos++;
        }

        if (tag != expectedTag) {
            throw new RdplibException("Unexpected BER tag received: " + tag + ", expected: " + expectedTag);
        }

        length = buf.readByte(pos);
        pos++;

        // long form: low bits give the number of length bytes
        if ((length & 0x80) != 0) {
            int skipcount = length & ~0x80;
            length = 0;
            while (skipcount-- != 0) {
                length <<= 8;
                length += buf.readByte(pos);
                pos++;
            }
        }

        return pos;
    }
}
