package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * NEGOTIATE_MESSAGE ([MS-NLMP] 2.2.1.1): signature, type 1, NegotiateFlags at 12,
 * DomainNameFields at 16, WorkstationFields at 24, the optional 8-byte VERSION at 32, then the
 * payload. Domain and workstation are OEM strings.
 */
public final class NegotiateMessage {
    public String domainName;
    public String workstation;
    public byte[] version;
    public int flags;

    /**
     * Writes the whole message back to front from the buffer's end and returns its length.
     */
    public final int writeTo(SendingBuffer output) {
        byte[] domain = this.domainName != null ? this.domainName.getBytes(StandardCharsets.US_ASCII) : new byte[0];
        byte[] station = this.workstation != null ? this.workstation.getBytes(StandardCharsets.US_ASCII) : new byte[0];
        int header = this.version != null ? 40 : 32;
        int total = header + domain.length + station.length;
        output.writeBytes(total - header, domain);
        output.writeBytes(total - header - domain.length, station);
        if (this.version != null)
            output.writeBytes(total - 32, this.version);
        NtlmMessage.writeField(output, total, 24, station.length, header + domain.length);
        NtlmMessage.writeField(output, total, 16, domain.length, header);
        output.writeIntLE(total - 12, this.flags);
        NtlmMessage.writeHeader(output, total, 1);
        return total;
    }
}
