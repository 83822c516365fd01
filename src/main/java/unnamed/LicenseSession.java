/*
 * Holds the state of one license exchange. It keeps the server public key, the client name and
 * domain, zero-filled 48- and 32-byte random buffers, the request and response bytes, and a
 * LicenseBlock built from the 16 bytes given at construction. sendLicensePacket writes a short
 * header in front of a message already in the buffer and hands the range to the security context
 * for sealing on that context's channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.security.interfaces.RSAPublicKey;

public final class LicenseSession {
    public LicenseState state;

    public RSAPublicKey serverPublicKey;
    public String clientName;
    public String clientDomain;

    public LicenseSession(LicenseSecurity security, LicenseStore store, byte[] licenseData) {
        this.state = LicenseState.INITIAL;
        this.serverPublicKey = null;
        this.clientName = "";
        this.clientDomain = "";
        this.clientRandom = new byte[48];
        this.serverRandom = new byte[32];
        this.licenseRequest = null;
        this.licenseResponse = null;

        this.context = security;
        this.store = store;

        // Any array whose length is not exactly 16 is rejected with an unchecked RuntimeException
        // before the block is built; a null array fails at the length read.
        if (licenseData.length != 16) {
            throw new RuntimeException();
        }

        this.block = new LicenseBlock();
        // -65536 is 0xFFFF0000 as a 32-bit int, which LicenseBlock.write emits little-endian.
        this.block.flags = -65536;
        this.block.data = licenseData;
    }

    public LicenseStore store;

    public final LicenseBlock block;

    public final LicenseSecurity context;

    public byte[] clientRandom;

    public byte[] serverRandom;

    public byte[] licenseRequest;

    public byte[] licenseResponse;

    /**
     * With begOffset 100 and size 20: the short 24 is written at 102, the byte 3 at 103 and
     * msgType at 104. The context then seals from position 104 with length 4 + 20 = 24 and the
     * constant 640.
     */
    public final void sendLicensePacket(SendingBuffer buffer, int begOffset, int size, int msgType)
            throws RdplibException, InterruptedException {
        int startAddress = begOffset + 2;
        buffer.writeShortLE(startAddress, size + 4);
        startAddress++;
        buffer.writeByte(startAddress, 3);
        startAddress++;
        buffer.writeByte(startAddress, msgType);
        int endAddress = startAddress;
        int messageSize = endAddress - begOffset;
        messageSize += size;
        this.context.sealPacket(this.context.getChannelId(), buffer, endAddress, messageSize, 640);
    }
}
