package unnamed;

/**
 * NTLMv2_RESPONSE ([MS-NLMP] 2.2.2.8): the 16-byte NTProofStr followed by the client blob.
 */
public final class NtlmV2Response {
    public byte[] ntProofStr;
    public byte[] blob;

    public final byte[] getBytes() {
        byte[] result = new byte[this.ntProofStr.length + this.blob.length];
        System.arraycopy(this.ntProofStr, 0, result, 0, this.ntProofStr.length);
        System.arraycopy(this.blob, 0, result, this.ntProofStr.length, this.blob.length);
        return result;
    }
}
