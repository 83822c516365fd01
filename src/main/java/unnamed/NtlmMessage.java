package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An NTLM message as received ([MS-NLMP] 2.2.1): the "NTLMSSP\0" signature and the message type.
 * Only the CHALLENGE_MESSAGE (type 2) is parsed into its fields.
 */
public class NtlmMessage {
    private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };

    /**
     * Names of the NegotiateFlags bits, bit 0 first ([MS-NLMP] 2.2.2.5).
     */
    private static final String[] FLAG_NAMES = {
        "NTLMSSP_NEGOTIATE_UNICODE", "NTLM_NEGOTIATE_OEM", "NTLMSSP_REQUEST_TARGET", "r10",
        "NTLMSSP_NEGOTIATE_SIGN", "NTLMSSP_NEGOTIATE_SEAL", "NTLMSSP_NEGOTIATE_DATAGRAM", "NTLMSSP_NEGOTIATE_LM_KEY",
        "r9", "NTLMSSP_NEGOTIATE_NTLM", "r8", "NTLMSSP_ANONYMOUS",
        "NTLMSSP_NEGOTIATE_OEM_DOMAIN_SUPPLIED", "NTLMSSP_NEGOTIATE_OEM_WORKSTATION_SUPPLIED", "r7", "NTLMSSP_NEGOTIATE_ALWAYS_SIGN",
        "NTLMSSP_TARGET_TYPE_DOMAIN", "NTLMSSP_TARGET_TYPE_SERVER", "r6", "NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY",
        "NTLMSSP_NEGOTIATE_IDENTIFY", "r5", "NTLMSSP_REQUEST_NON_NT_SESSION_KEY", "NTLMSSP_NEGOTIATE_TARGET_INFO",
        "r4", "NTLMSSP_NEGOTIATE_VERSION", "r3", "r2",
        "r1", "NTLMSSP_NEGOTIATE_128", "NTLMSSP_NEGOTIATE_KEY_EXCH", "NTLMSSP_NEGOTIATE_56" };

    public int messageType;

    /**
     * Reads a message from the start of the buffer. A wrong signature throws RuntimeException.
     */
    public static NtlmMessage parse(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int start = buffer.position();
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (buffer.get(start + i) != SIGNATURE[i])
                throw new RuntimeException("Not an NTLMSSP message");
        }
        int type = buffer.getInt(start + 8);
        NtlmMessage message;
        if (type == 2) {
            ChallengeMessage challenge = new ChallengeMessage();
            challenge.read(buffer, start);
            message = challenge;
        } else {
            message = new NtlmMessage();
        }
        message.messageType = type;
        return message;
    }

    public static String flagsToString(int flags) {
        StringBuilder result = new StringBuilder();
        for (int bit = 0; bit < 32; bit++) {
            if ((flags & (1 << bit)) != 0) {
                if (result.length() > 0)
                    result.append('|');
                result.append(FLAG_NAMES[bit]);
            }
        }
        return result.toString();
    }

    /**
     * Reads a payload field (Len(2), MaxLen(2), BufferOffset(4)) at fieldOffset and returns its
     * bytes; offsets count from the message start.
     */
    static byte[] readField(ByteBuffer buffer, int start, int fieldOffset) {
        int length = buffer.getShort(start + fieldOffset) & 0xffff;
        int offset = buffer.getInt(start + fieldOffset + 4);
        byte[] value = new byte[length];
        for (int i = 0; i < length; i++)
            value[i] = buffer.get(start + offset + i);
        return value;
    }

    /**
     * Writes a payload field header (Len, MaxLen, BufferOffset) for a SendingBuffer filled back to
     * front; total is the message length and fieldOffset the header's offset in the message.
     */
    static void writeField(SendingBuffer output, int total, int fieldOffset, int length, int payloadOffset) {
        output.writeShortLE(total - fieldOffset, length);
        output.writeShortLE(total - fieldOffset - 2, length);
        output.writeIntLE(total - fieldOffset - 4, payloadOffset);
    }

    /**
     * Writes the signature and the message type at the message start.
     */
    static void writeHeader(SendingBuffer output, int total, int type) {
        output.writeBytes(total, SIGNATURE);
        output.writeIntLE(total - 8, type);
    }
}
