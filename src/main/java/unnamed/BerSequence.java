/*
 * Emits and skips a BER SEQUENCE (tag 0x30) whose content is eight integers written through
 * RdpUtils.writeVariableInt, built from the four constructor values and fixed constants. encode
 * writes the integers and then a header whose length counts exactly their bytes; decode only
 * checks the header and jumps past the content.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

final class BerSequence {
    private int tagValue = 0;
    private int keyType = 0;
    private int keyBits = 0;
    private int cipherMode = 0;

    BerSequence(int t, int kt, int kb, int cm) {
        tagValue = t;
        keyType = kt;
        keyBits = kb;
        cipherMode = cm;
    }

    public int encode(SendingBuffer buf, int pos) {
        int seqEndPos = pos;
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, 2);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, cipherMode);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, 1);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, 0);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, 1);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, keyBits);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, keyType);
        seqEndPos = RdpUtils.writeVariableInt(buf, seqEndPos, tagValue);

        // The header is written after the content because its length, seqEndPos - pos, is only
        // known once all eight integers are in place.
        final int seqHeaderEndPos = BerTlv.encodeHeader(buf, seqEndPos, 0x30, seqEndPos - pos);
        return seqHeaderEndPos;
    }

    public final static int decode(ReceivingBuffer buf, int pos) throws RdplibException {
        final BerTlv seqTlq = new BerTlv();
        pos = seqTlq.decodeHeader(buf, pos, 0x30);
        return pos + seqTlq.length;
    }

}
