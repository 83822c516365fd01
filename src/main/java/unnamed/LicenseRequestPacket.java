/*
 * Builds a nested BER structure from three fixed BerSequence values, two one-byte OCTET STRING
 * elements and a final 0x7F65 header with a two-byte tag. Each element's content is written before
 * its header, so encode runs from the innermost fields outward and the outer header comes last.
 */
package unnamed;

public final class LicenseRequestPacket {
    private final static BerSequence headerSeq = new BerSequence(0x22, 2, 0, 0xFFFF);
    private final static BerSequence versionSeq = new BerSequence(1, 1, 1, 0x420);
    private final static BerSequence tagSeq = new BerSequence(0xFFFF, 0xFC17, 0xFFFF, 0xFFFF);
    private byte[] signature = null;
    private byte[] publicKeyBlob = null;
    int dataLength = 0;

    public final int encode(SendingBuffer buf, int pos) {
        final int startPos = pos;
        pos = BerTlv.encodeHeader(buf, pos, 4, dataLength);
        pos = tagSeq.encode(buf, pos);
        pos = versionSeq.encode(buf, pos);
        pos = headerSeq.encode(buf, pos);

        // This is a fixed value of 0xFF
        pos++;
        buf.writeByte(pos, 0xFF);
        pos = BerTlv.encodeHeader(buf, pos, 1, 1);
        publicKeyBlob = new byte[1];
        publicKeyBlob[0] = 1;
        if (publicKeyBlob != null) {
            pos += publicKeyBlob.length;
            buf.writeBytes(pos, publicKeyBlob);
            pos = BerTlv.encodeHeader(buf, pos, 4, publicKeyBlob.length);
        } else {
            pos = BerTlv.encodeHeader(buf, pos, 4, 0);
        }

        signature = new byte[1];
        signature[0] = 1;
        if (signature != null) {
            pos += signature.length;
            buf.writeBytes(pos, signature);
            pos = BerTlv.encodeHeader(buf, pos, 4, signature.length);
        } else {
            pos = BerTlv.encodeHeader(buf, pos, 4, 0);
        }

        // The outer length adds dataLength to every byte this call wrote; with dataLength 0 it
        // covers exactly the bytes from startPos to pos.
        pos = BerTlv.encodeHeader(buf, pos, 0x7F65, dataLength + pos - startPos);
        return pos;
    }
}
