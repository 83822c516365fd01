/*
 * Holds and serializes the client blob that processChallenge hashes after the server challenge and
 * sends in the response.
 */
package unnamed;

public final class NtlmClientBlob {
    public AvPair[] avPairs;
    
    public byte[] clientChallenge;
    
    public long timestamp;
    
    /**
     * Writes back from the buffer's end, so the last pair is written first. Read forward, the blob
     * is two bytes of 1, six unwritten bytes, the timestamp, the client challenge, four unwritten
     * bytes, then the pairs.
     */
    public final int writeTo(SendingBuffer output) {
        int totalLength = 0;
        int index = this.avPairs.length - 1;
        while(index >= 0) {
            totalLength = this.avPairs[index].writeTo(output, totalLength);
            --index;
        }
        totalLength = totalLength + 4;
        totalLength += this.clientChallenge.length;
        output.writeBytes(totalLength, this.clientChallenge);
        totalLength += 8;
        output.writeLongLE(totalLength, this.timestamp);
        totalLength = totalLength + 4;
        totalLength += 2;
        totalLength++;
        output.writeByte(totalLength, 1);
        totalLength++;
        output.writeByte(totalLength, 1);
        return totalLength;
    }
}
