package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * AUTHENTICATE_MESSAGE ([MS-NLMP] 2.2.1.3): signature, type 3, the LmChallengeResponse,
 * NtChallengeResponse, DomainName, UserName, Workstation and EncryptedRandomSessionKey fields at
 * 12..52, NegotiateFlags at 60, the optional VERSION at 64 and MIC at 72, then the payload.
 * Strings are Unicode (UTF-16LE).
 */
public final class AuthenticateMessage {
    public byte[] lmChallengeResponse;
    public NtlmV2Response ntChallengeResponse;
    public String domainName;
    public String userName;
    public String workstation;
    public byte[] encryptedSessionKey;
    public int flags;
    public byte[] version;
    public byte[] mic;

    private static byte[] unicode(String value) {
        return value != null ? value.getBytes(StandardCharsets.UTF_16LE) : new byte[0];
    }

    /**
     * Writes the whole message back to front from the buffer's end and returns its length.
     */
    public final int writeTo(SendingBuffer output) {
        int header = 64;
        if (this.version != null || this.mic != null)
            header += 8;
        if (this.mic != null)
            header += 16;
        byte[][] payloads = {
            unicode(this.domainName),
            unicode(this.userName),
            unicode(this.workstation),
            this.lmChallengeResponse != null ? this.lmChallengeResponse : new byte[0],
            this.ntChallengeResponse != null ? this.ntChallengeResponse.getBytes() : new byte[0],
            this.encryptedSessionKey != null ? this.encryptedSessionKey : new byte[0] };
        // header offsets of the fields of the payloads above
        int[] fieldOffsets = { 28, 36, 44, 12, 20, 52 };
        int total = header;
        for (byte[] payload : payloads)
            total += payload.length;
        int payloadOffset = header;
        for (int i = 0; i < payloads.length; i++) {
            output.writeBytes(total - payloadOffset, payloads[i]);
            NtlmMessage.writeField(output, total, fieldOffsets[i], payloads[i].length, payloadOffset);
            payloadOffset += payloads[i].length;
        }
        if (this.mic != null)
            output.writeBytes(total - 72, this.mic);
        if (this.version != null)
            output.writeBytes(total - 64, this.version);
        output.writeIntLE(total - 60, this.flags);
        NtlmMessage.writeHeader(output, total, 3);
        return total;
    }
}
